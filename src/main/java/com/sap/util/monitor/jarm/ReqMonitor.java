package com.sap.util.monitor.jarm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * A request of the application with the component calls nested in it.
 * Started by startRequest, ended by endRequest.
 *
 */
public class ReqMonitor {
  
  /** request status */
  private static final int      STATUS_OK              = 0;
  private static final int      STATUS_COMP_NOT_CLOSED = 1;
  private static final int      STATUS_END_FORCED      = 2;
  
  private static long           reqFirstTS;
  private static long           reqAccNr;
  private static long           reqAccTime;
  private static long           reqAccOutDataFilled;
  private static long           reqAccOutData;
  private static long           reqAccComp;
  /** number of requests by status */
  private static long[]         reqAccStatus   = new long[3];
  /** number of requests by level */
  private static long[]         reqAccLevel    = new long[3];
  protected static long         reqAccUserNr;
  protected static long         reqStartAccUserNr;
  /** the slowest requests */
  private static TopList        topRequests;
  
  private String      reqName;
  private String      userName;
  private String      reqDescr;
  private int         reqCompLevel;
  protected long      reqTS;
  protected long      reqTime;
  private int         reqComp;
  private int         reqStatus;
  private boolean     reqEnded;
  /** the open calls, innermost last */
  private ArrayList   openComps      = new ArrayList();
  private ArrayList   endedComps     = new ArrayList();
  
  /** 
   * A component call; a negative time or data was not provided.
   */
  private static class CompCall {
    private String    compName;
    private String    compDescr;
    private long      compTS;
    private long      grossTime      = -1;
    private long      netTime        = -1;
    private long      outData        = -1;
    private long      innerGrossTime;
    private boolean   innerNotClosed;
  }
  
  protected ReqMonitor() {
    super();
  }
  
/** 
 * Start a request.
 * @param compLevel 0 basic, 1 medium, 2 detail: calls above it are not monitored
 */  
  public static ReqMonitor startRequest(String reqName, String userName, String reqDescr, int compLevel) {
    ReqMonitor reqMon = new ReqMonitor();
    reqMon.reqName      = reqName;
    reqMon.userName     = userName;
    reqMon.reqDescr     = reqDescr;
    reqMon.reqCompLevel = compLevel;
    reqMon.reqTS        = ConfMonitor.getTime();
    return reqMon;
  }
  
/** 
 * Start a component call inside the innermost open one.
 */  
  public void startComponent(String compName, String compDescr, int compLevel) {
    
    if (reqEnded || compLevel > reqCompLevel) {
      return;
    }
    
    if (reqComp >= ConfMonitor.initMaxCompNr) {
      reqStatus = STATUS_END_FORCED;
      endRequest(-1);
      return;
    }
    
    CompCall compCall = new CompCall();
    compCall.compName  = compName;
    compCall.compDescr = compDescr;
    compCall.compTS    = ConfMonitor.getTime();
    openComps.add(compCall);
    reqComp += 1;
  }
  
/** 
 * End the innermost open call of that name; calls still open inside it are not correctly closed.
 * @param outData the outbound data in bytes, negative if none
 */  
  public void endComponent(String compName, int outData) {
    
    int ind = openComps.size() - 1;
    
    while (ind >= 0 && !((CompCall) openComps.get(ind)).compName.equals(compName)) {
      ind--;
    }
    
    if (ind < 0) {                    // no open call of that name, or the request is ended
      return;
    }
    
    closeComps(ind + 1);
    
    CompCall compCall = (CompCall) openComps.remove(ind);
    compCall.grossTime = ConfMonitor.getTime() - compCall.compTS;
    if (!compCall.innerNotClosed) {
      compCall.netTime = compCall.grossTime - compCall.innerGrossTime;
    }
    compCall.outData = outData;
    if (ind > 0) {
      ((CompCall) openComps.get(ind - 1)).innerGrossTime += compCall.grossTime;
    }
    endedComps.add(compCall);
  }
  
/** 
 * End the request; calls still open are not correctly closed.
 * @param outData the outbound data in bytes, negative if none
 */  
  public void endRequest(int outData) {
    
    if (reqEnded) {
      return;
    }
    
    reqEnded = true;
    closeComps(0);
    reqTime = ConfMonitor.getTime() - reqTS;
    
    RequestOverview reqOverview = new RequestOverview();
    reqOverview.reqName      = reqName;
    reqOverview.reqTime      = reqTime;
    reqOverview.reqOutData   = Math.max(outData, 0);
    reqOverview.reqComp      = reqComp;
    reqOverview.reqStatus    = reqStatus;
    reqOverview.reqTS        = reqTS;
    reqOverview.userName     = userName;
    reqOverview.reqDescr     = reqDescr;
    reqOverview.reqCompLevel = reqCompLevel;
    
    for (int i = 0; i < endedComps.size(); i++) {
      CompCall compCall = (CompCall) endedComps.get(i);
      if (compCall.netTime > reqOverview.compNetTime
          || compCall.netTime == 0 && reqOverview.compNetTimeName == null) {
        reqOverview.compNetTimeName = compCall.compName;
        reqOverview.compNetTime     = compCall.netTime;
      }
      if (compCall.outData > reqOverview.compOutData
          || compCall.outData == 0 && reqOverview.compOutDataName == null) {
        reqOverview.compOutDataName = compCall.compName;
        reqOverview.compOutData     = compCall.outData;
      }
      CompMonitor.updComp(compCall.compName, compCall.compDescr,
                          compCall.grossTime, compCall.netTime, compCall.outData);
    }
    
    updRequest(this, reqOverview, outData);
  }
  
/** 
 * Close the open calls from index fromInd on as not correctly closed.
 */  
  private void closeComps(int fromInd) {
    for (int ind = openComps.size() - 1; ind >= fromInd; ind--) {
      endedComps.add(openComps.remove(ind));
      if (ind > 0) {
        ((CompCall) openComps.get(ind - 1)).innerNotClosed = true;
      }
      if (reqStatus == STATUS_OK) {
        reqStatus = STATUS_COMP_NOT_CLOSED;
      }
    }
  }
  
/** 
 * Add an ended request into the counters, the slowest requests and its user.
 */  
  protected static synchronized void updRequest(ReqMonitor reqMon, RequestOverview reqOverview, int outData) {
    
    if (reqFirstTS == 0 || reqFirstTS > reqMon.reqTS) {
      reqFirstTS = reqMon.reqTS;
    }
    
    reqAccNr   += 1;
    reqAccTime += reqMon.reqTime;
    reqAccComp += reqMon.reqComp;
    reqAccStatus[reqMon.reqStatus] += 1;
    
    if (outData >= 0) {
      reqAccOutDataFilled += 1;
      reqAccOutData       += outData;
    }
    
    if (reqMon.reqCompLevel >= 0 && reqMon.reqCompLevel < reqAccLevel.length) {
      reqAccLevel[reqMon.reqCompLevel] += 1;
    }
    
    if (topRequests == null) {
      topRequests = new TopList(ConfMonitor.initMaxReqRet, 0L);
    }
    
    TopStruct topStruct = new TopStruct();
    topStruct.obj     = reqOverview;
    topStruct.objName = reqOverview.reqName;
    topStruct.value   = reqOverview.reqTime;
    topRequests.insertElem(topStruct);
    
    UserMonitor.updUser(reqMon.userName, reqMon);
  }
  
/**
 * Return the top requests for a given criterion (1: response time), none faster than minTime. 
 */
  protected static synchronized RequestOverview[] getTopRequests(int criterion, long minTime, String namePattern, int maxResults) {
    
    if (topRequests == null || maxResults < 1 || criterion != 1) {
      return null;
    }
    
    Object[] objs = topRequests.searchElems(namePattern, maxResults);
    
    int nrOfResults = 0;
    while (nrOfResults < objs.length && ((RequestOverview) objs[nrOfResults]).reqTime >= minTime) {
      nrOfResults++;
    }
    
    if (nrOfResults == 0) {
      return null;
    }
    
    RequestOverview[] resultReqs = new RequestOverview[nrOfResults];
    System.arraycopy(objs, 0, resultReqs, 0, nrOfResults);
    return resultReqs;
  }
  
/** 
 * Reset the request counters, but the start of monitoring and the user counts, and the
 * slowest requests.
 */  
  protected static synchronized void resetRequestData() {
    reqAccNr = reqAccTime = reqAccOutDataFilled = reqAccOutData = reqAccComp = 0;
    Arrays.fill(reqAccStatus, 0);
    Arrays.fill(reqAccLevel, 0);
    topRequests = null;
  }
  
/** 
 * Return the summary of the requests, null before the first request has ended.
 * @param resetReqTS the last request reset, 0 if none: requests per second count from it
 */  
  protected static synchronized RequestSummary getSummary(long resetReqTS) {
    
    if (reqFirstTS == 0) {
      return null;
    }
    
    RequestSummary reqSummary = new RequestSummary();
    reqSummary.reqFirstTS                = reqFirstTS;
    reqSummary.reqAccNr                  = reqAccNr;
    reqSummary.reqAvgTime                = CompMonitor.average(reqAccTime, reqAccNr);
    long fromTS = resetReqTS != 0 ? resetReqTS : reqFirstTS;
    reqSummary.reqPerSec                 = reqAccNr * 1000 / Math.max(ConfMonitor.getTime() - fromTS, 1);
    reqSummary.reqAvgOutData             = CompMonitor.average(reqAccOutData, reqAccOutDataFilled);
    reqSummary.reqAccTime                = reqAccTime;
    reqSummary.reqAccOutDataFilled       = reqAccOutDataFilled;
    reqSummary.reqAccOutData             = reqAccOutData;
    reqSummary.reqAccComp                = reqAccComp;
    reqSummary.reqAvgComp                = CompMonitor.average(reqAccComp, reqAccNr);
    reqSummary.reqAccStatusOk            = reqAccStatus[STATUS_OK];
    reqSummary.reqAccStatusCompNotClosed = reqAccStatus[STATUS_COMP_NOT_CLOSED];
    reqSummary.reqAccStatusEndForced     = reqAccStatus[STATUS_END_FORCED];
    reqSummary.reqCompLevelBasic         = reqAccLevel[0];
    reqSummary.reqCompLevelMedium        = reqAccLevel[1];
    reqSummary.reqCompLevelDetail        = reqAccLevel[2];
    reqSummary.reqStartAccUserNr         = reqStartAccUserNr;
    reqSummary.reqAccUserNr              = reqAccUserNr;
    return reqSummary;
  }
}
