package com.sap.util.monitor.jarm;

/**
 * 
 * Values of a user, as shown in the top users table.
 *
 */
class UserOverview {
  
  protected String      userName;
  protected long        userAvgTime;
  protected long        userAccTime;
  protected long        userAccNr;
  protected long        userFirstTS;
  protected long        userLastTS;
}
