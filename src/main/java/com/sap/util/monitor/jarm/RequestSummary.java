/*
 * Snapshot of the request counters built by ReqMonitor.getSummary;
 * OverviewMonitor.getSummaryOfRequests adds the three reset times afterwards.
 */
package com.sap.util.monitor.jarm;

/**
 * 
 * Values of all requests, as shown in the summary table.
 *
 */
class RequestSummary {
  
  protected long        reqFirstTS;
  protected long        reqAccNr;
  protected long        reqAvgTime;
  /**
   * Requests per second since the last request reset, or since the first request if there was
   * none: 10 requests over 4000 ms give 2.
   */
  protected long        reqPerSec;
  protected long        reqAvgOutData;
  protected long        reqAccTime;
  protected long        reqAccOutDataFilled;
  protected long        reqAccOutData;
  protected long        reqAccComp;
  protected long        reqAvgComp;
  protected long        reqAccStatusOk;
  protected long        reqAccStatusCompNotClosed;
  protected long        reqAccStatusEndForced;
  protected long        reqCompLevelBasic;
  protected long        reqCompLevelMedium;
  protected long        reqCompLevelDetail;
  protected long        reqStartAccUserNr;
  protected long        reqAccUserNr;
  protected long        resetReqTS;
  protected long        resetCompTS;
  protected long        resetUserTS;
}
