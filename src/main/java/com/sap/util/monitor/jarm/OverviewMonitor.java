package com.sap.util.monitor.jarm;

/**
 * 
 * Front of the monitors for the tables of SerialValuesMonitor.
 *
 */
public class OverviewMonitor {
  
  private static long           resetReqTS;
  private static long           resetCompTS;
  private static long           resetUserTS;
  
  protected static synchronized RequestSummary getSummaryOfRequests() {
    RequestSummary reqSummary = ReqMonitor.getSummary(resetReqTS);
    if (reqSummary != null) {
      reqSummary.resetReqTS  = resetReqTS;
      reqSummary.resetCompTS = resetCompTS;
      reqSummary.resetUserTS = resetUserTS;
    }
    return reqSummary;
  }
  
  protected static RequestOverview[] getTopRequests(int criterion, long minTime, String namePattern, int maxResults) {
    return ReqMonitor.getTopRequests(criterion, minTime, namePattern, maxResults);
  }
  
  protected static ComponentOverview[] getTopComponents(int criterion, String namePattern, int maxResults) {
    return CompMonitor.getTopComponents(criterion, namePattern, maxResults);
  }
  
  protected static UserOverview[] getTopUsers(int criterion, String namePattern, int maxResults) {
    return UserMonitor.getTopUsers(criterion, namePattern, maxResults);
  }
  
/** 
 * Reset the request counters of the summary, but the start of monitoring and the user counts,
 * and the top requests.
 */  
  public static synchronized void resetRequestData() {
    ReqMonitor.resetRequestData();
    resetReqTS = ConfMonitor.getTime();
  }
  
/** 
 * Reset the data of all components.
 */  
  public static synchronized void resetComponentData() {
    CompMonitor.resetCompData();
    resetCompTS = ConfMonitor.getTime();
  }
  
/** 
 * Reset the data of all users.
 */  
  public static synchronized void resetUserData() {
    UserMonitor.resetUserData();
    resetUserTS = ConfMonitor.getTime();
  }
}
