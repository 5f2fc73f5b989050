/*
 * Turns the monitor data that OverviewMonitor returns into tables of Serializable cells, each
 * paired with a header array: a name/value summary and rows for top requests, components and
 * users. Each content method calls OverviewMonitor once and writes one row per returned object, in
 * the column order of its header array. A null result gives an empty array, except the summary,
 * which keeps its name column with null values. Timestamps go through one shared date formatter,
 * and null strings become empty strings.
 */
package com.sap.util.monitor.jarm;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SerialValuesMonitor {

  /** column headers of the summary content array */
  final static String[] summaryHeaders = {"Name", "Value"};
  
    /**
     * The row labels of the summary table, one per row. getSummaryContent writes its 21 values in
     * exactly this order, so adding, removing or moving a name means changing those assignments in
     * step.
     */
    final static String[]  summaryNames = { 
            "Start of Monitoring",
              "Number of Requests",
              "Average Response Time (ms)",
              "Requests per Second",
              "Average outbound Data (bytes)",
              "Accumulated Response Time (ms)",
              "Requests providing outbound Data",
              "Accumulated outbound Data (bytes)",
              "Number of Component Calls by all Requests",
              "Average Number of Component Calls per Request",
              "Requests providing correct Monitor Data",
              "Requests with not correctly closed Components",
              "Requests closed because of too many Components",
              "Requests running with level 0",
              "Requests running with level 1",
              "Requests running with level 2",
              "Number of users making requests (since first request)",
              "Number of users making requests (since last reset)",
              "Timestamp of last request reset",
              "Timestamp of last component reset",
              "Timestamp of last user reset" };

  /** column headers of the top request content array */
  final static String[] requestHeaders = 
            { "Request Name",
              "Response Time",
              "Outbound Data",
              "Components",
              "Comp (Max Time)",
              "Max Time",
              "Comp (Max Data)",
              "Data",
              "Status",
              "Start Time",
              "User",
              "Description",
              "Level" };

  /** column headers of the top component content array */
  final static String[] componentHeaders = 
            { "Component Name",
              "Avg Gross Time",
              "Avg Net Time",
              "Avg outbound Data",
              "Calls",
              "Sum Gross Time",
              "Sum Net Time",
              "Sum outbound Data",
              "Comp Gross Time provided",
              "Comp Net Time provided",
              "Comp Data provided",
              "Description" };

  /** column headers of the top user content array */
  final static String[] userHeaders = 
            { "User Name",
              "Avg Time",
              "Total Time",
              "Num of Requests",
              "First Request",
              "Last Request" };

  /**
   * Returns the static array itself, not a copy, so a caller that changes an element changes the
   * headers for every later caller.
   */
  public static String[] getSummaryHeaders() {
    return summaryHeaders;
  }

  /**
   * Builds a two-column table with one row per entry of summaryNames: column 0 holds the label and
   * column 1 the matching value from the request summary.
   */
  public static Serializable[][] getSummaryContent() {
    
    int idx = 0;
    
    // The row count comes from summaryNames, so each of the 21 rows has a label even if no values
    // follow.
    Serializable[][] content = new Serializable[summaryNames.length][2];
    
    // Labels are filled before the summary is fetched, so a null summary still leaves a labelled
    // table.
    for (int i = 0; i < content.length; i++) {
      content[i][0] = summaryNames[i];
    }
    
    RequestSummary requestSummaryData = OverviewMonitor.getSummaryOfRequests();
    
    // With a null summary, column 1 stays null in every row rather than the array being emptied.
    if (requestSummaryData != null) {
      // idx moves down one row per assignment, so the nth value lands beside the nth label.
      // Timestamps are formatted, and a zero timestamp shows as an empty string.
      content[idx++][1] = getFormatedDate(requestSummaryData.reqFirstTS); 
      content[idx++][1] = new Long(requestSummaryData.reqAccNr); 
      content[idx++][1] = new Long(requestSummaryData.reqAvgTime); 
      content[idx++][1] = new Long(requestSummaryData.reqPerSec); 
      content[idx++][1] = new Long(requestSummaryData.reqAvgOutData); 
      content[idx++][1] = new Long(requestSummaryData.reqAccTime);
      content[idx++][1] = new Long(requestSummaryData.reqAccOutDataFilled); 
      content[idx++][1] = new Long(requestSummaryData.reqAccOutData); 
      content[idx++][1] = new Long(requestSummaryData.reqAccComp); 
      content[idx++][1] = new Long(requestSummaryData.reqAvgComp); 
      content[idx++][1] = new Long(requestSummaryData.reqAccStatusOk); 
      content[idx++][1] = new Long(requestSummaryData.reqAccStatusCompNotClosed); 
      content[idx++][1] = new Long(requestSummaryData.reqAccStatusEndForced); 
      content[idx++][1] = new Long(requestSummaryData.reqCompLevelBasic); 
      content[idx++][1] = new Long(requestSummaryData.reqCompLevelMedium); 
      content[idx++][1] = new Long(requestSummaryData.reqCompLevelDetail); 
      content[idx++][1] = new Long(requestSummaryData.reqStartAccUserNr); 
      content[idx++][1] = new Long(requestSummaryData.reqAccUserNr); 
      content[idx++][1] = getFormatedDate(requestSummaryData.resetReqTS); 
      content[idx++][1] = getFormatedDate(requestSummaryData.resetCompTS); 
      content[idx++][1] = getFormatedDate(requestSummaryData.resetUserTS);
    }
    
    return content;
  }
  
  public static String[] getRequestHeaders() {
    return requestHeaders;
  }
  
  /**
   * Fetches the top requests with fixed arguments 1, 0 and "*", passes max_results as the last
   * argument, and gives one row per returned request.
   */
  public static Serializable[][] getRequestContent(int max_results) {
    
    int idx = 0;
    
    RequestOverview[] topRequests = OverviewMonitor.getTopRequests(
                                      1, 
                                      0, 
                                      "*", 
                                      max_results);
    
    Serializable[][] content;
    
    if (topRequests != null) {
      
      // The row width is taken from requestHeaders (13 columns), and the 13 assignments below
      // follow that header order.
      content = new Serializable[topRequests.length][requestHeaders.length];
      
      for (int i = 0; i < topRequests.length; i++) {
        RequestOverview request = topRequests[i];
        
        content[i][idx++] = getStringNotNull(request.reqName); 
        content[i][idx++] = new Long(request.reqTime); 
        content[i][idx++] = new Integer(request.reqOutData); 
        content[i][idx++] = new Integer(request.reqComp); 
        content[i][idx++] = getStringNotNull(request.compNetTimeName); 
        content[i][idx++] = new Long(request.compNetTime); 
        content[i][idx++] = getStringNotNull(request.compOutDataName); 
        content[i][idx++] = new Long(request.compOutData); 
        content[i][idx++] = new Integer(request.reqStatus); 
        content[i][idx++] = getFormatedDate(request.reqTS); 
        content[i][idx++] = getStringNotNull(request.userName); 
        content[i][idx++] = getStringNotNull(request.reqDescr); 
        content[i][idx++] = new Integer(request.reqCompLevel); 
        
        // Resets the column index for the next row. Without it, the second row would start at
        // column 13 and throw ArrayIndexOutOfBoundsException.
        idx=0;
      }
    }
    else {
      // A null result becomes a zero-row array, so callers can loop over the rows without a null
      // check.
      content = new Serializable[0][0];
    }
    
    return content;
  }
  
  public static String[] getComponentHeaders() {
    return componentHeaders;
  }
  
  /**
   * Same pattern as getRequestContent. It queries the top components with arguments 0 and "*" plus
   * max_results, and gives 12 columns per row in componentHeaders order.
   */
  public static Serializable[][] getComponentContent(int max_results) {
    
    int idx = 0;
    
    ComponentOverview[] topComponents = OverviewMonitor.getTopComponents(0, "*", max_results);
    
    Serializable[][] content;
    
    if (topComponents != null) {
      
      content = new Serializable[topComponents.length][componentHeaders.length];
      
      for (int i = 0; i < topComponents.length; i++) {
        ComponentOverview component = topComponents[i];
        
        content[i][idx++] = getStringNotNull(component.compName); 
        content[i][idx++] = new Long(component.compAvgGrossTime); 
        content[i][idx++] = new Long(component.compAvgNetTime); 
        content[i][idx++] = new Long(component.compAvgOutData); 
        content[i][idx++] = new Long(component.compAccNr); 
        content[i][idx++] = new Long(component.compAccGrossTime); 
        content[i][idx++] = new Long(component.compAccNetTime); 
        content[i][idx++] = new Long(component.compAccOutData);
        content[i][idx++] = new Long(component.compAccGrossTimeFilled); 
        content[i][idx++] = new Long(component.compAccNetTimeFilled); 
        content[i][idx++] = new Long(component.compAccOutDataFilled); 
        content[i][idx++] = getStringNotNull(component.compDescr); 
        
        // Resets the column index so the next component row starts at column 0 and not at 12.
        idx=0;
      }
    }
    else {
      // A null component result gives an empty table.
      content = new Serializable[0][0];
    }
    
    return content;
  }
  
  public static String[] getUserHeaders() {
    return userHeaders;
  }
  
  /**
   * Same pattern for users. It queries the top users with 0, "*" and max_results, and gives 6
   * columns per row in userHeaders order. The first and last request times are formatted as dates.
   */
  public static Serializable[][] getUserContent(int max_results) {
    
    int idx = 0;
    
    UserOverview[] topUsers = OverviewMonitor.getTopUsers(0, "*", max_results);
    
    Serializable[][] content;
    
    if (topUsers != null) {
      
      content = new Serializable[topUsers.length][userHeaders.length];
      
      for (int i = 0; i < topUsers.length; i++) {
        UserOverview user = topUsers[i];
        
        content[i][idx++] = getStringNotNull(user.userName); 
        content[i][idx++] = new Long(user.userAvgTime); 
        content[i][idx++] = new Long(user.userAccTime); 
        content[i][idx++] = new Long(user.userAccNr); 
        content[i][idx++] = getFormatedDate(user.userFirstTS); 
        content[i][idx++] = getFormatedDate(user.userLastTS);
        
        // Resets the column index so the next user row starts at column 0.
        idx=0;
      }
    }
    else {
      content = new Serializable[0][0];
    }
    
    return content;
  }

  /**
   * One formatter shared by all callers. SimpleDateFormat keeps internal state and is not
   * thread-safe, so it is only used inside the synchronized getFormatedDate. The pattern gives
   * month/day/two-digit year, then hour (kk, 1 to 24), minutes, seconds and milliseconds.
   */
  static SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy kk:mm:ss.SSS");
  
  /**
   * Static synchronized, so concurrent table builds take turns on the shared formatter. A time of
   * 0 means no timestamp and returns "" instead of the epoch date. Any other value is read as
   * milliseconds since the epoch.
   */
  private static synchronized String getFormatedDate(long time) {
    if (time == 0) {
      return ""; 
    }
    else {
      return formatter.format(new Date(time));
    }
  }
  
  /**
   * Maps null to "" so string cells are never null.
   */
  private static String getStringNotNull(String s) {
    return s == null ? "" : s;
  }
}
