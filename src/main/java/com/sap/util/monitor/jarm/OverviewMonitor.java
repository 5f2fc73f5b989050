package com.sap.util.monitor.jarm;

/**
 * 
 * Front of the monitors for the tables of SerialValuesMonitor.
 *
 */
public class OverviewMonitor {
  
  protected static RequestSummary getSummaryOfRequests() {
    return ReqMonitor.getSummary();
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
}
