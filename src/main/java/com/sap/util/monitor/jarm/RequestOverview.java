package com.sap.util.monitor.jarm;

/**
 * 
 * Values of an ended request, as shown in the top requests table.
 *
 */
class RequestOverview {
  
  protected String      reqName;
  protected long        reqTime;
  protected int         reqOutData;
  protected int         reqComp;
  protected String      compNetTimeName;
  protected long        compNetTime;
  protected String      compOutDataName;
  protected long        compOutData;
  protected int         reqStatus;
  protected long        reqTS;
  protected String      userName;
  protected String      reqDescr;
  protected int         reqCompLevel;
}
