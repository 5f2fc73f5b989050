/*
 * Snapshot of one component's counters and the averages derived from them, filled by
 * CompMonitor.getCompOverview inside its lock, so later calls leave a snapshot unchanged.
 */
package com.sap.util.monitor.jarm;

/**
 * 
 * Values of a component, as shown in the top components table.
 *
 */
class ComponentOverview {
  
  protected String      compName;
  protected long        compAvgGrossTime;
  protected long        compAvgNetTime;
  protected long        compAvgOutData;
  protected long        compAccNr;
  protected long        compAccGrossTime;
  protected long        compAccNetTime;
  protected long        compAccOutData;
  protected long        compAccGrossTimeFilled;
  protected long        compAccNetTimeFilled;
  protected long        compAccOutDataFilled;
  protected String      compDescr;
}
