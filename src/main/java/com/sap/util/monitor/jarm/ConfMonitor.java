package com.sap.util.monitor.jarm;

/**
 * 
 * Settings of the monitors and their time base.
 *
 */
class ConfMonitor {
  
  /** number of users returned at most */
  protected static int              initMaxUserRet   = 100;
  /** number of slowest requests kept */
  protected static int              initMaxReqRet    = 100;
  /** number of component calls a request may start */
  protected static int              initMaxCompNr    = 1000;
  protected static volatile boolean initTimingReady  = false;
  private static long               timeBase;
  
/** 
 * Fix the time base once: the wall-clock milliseconds at System.nanoTime()'s zero.
 */  
  protected static synchronized void initTiming() {
    if (!initTimingReady) {
      timeBase = System.currentTimeMillis() - System.nanoTime() / 1000000L;
      initTimingReady = true;
    }
  }
  
/** 
 * Current time in milliseconds, from a clock that does not jump.
 */  
  protected static long getTime() {
    if (!initTimingReady) {
      initTiming();
    }
    return timeBase + System.nanoTime() / 1000000L;
  }
}
