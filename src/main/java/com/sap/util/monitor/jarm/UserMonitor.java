package com.sap.util.monitor.jarm;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 
 * Class collecting data on users.
 *
 */
class UserMonitor {
  
  private static TreeMap        userByName;
  private String      userName;
  private long        userAccNr;
  private long        userAccTime;
  private long        userFirstTS;
  private long        userLastTS;
  
  protected UserMonitor() {
    super();
  }
  
/** 
 * Save the user data from a request.
 * @param	parUserName the name of the user
 * @param	reqMon the request of the user
 */  
  protected UserMonitor (String parUserName, ReqMonitor reqMon) {
    this();
    userName = parUserName;
    updateInstance(true, reqMon);
  }
  
/**
 * Return the top users for a given criterion. 
 * @param criterion The criterion for retrieving the top users.
 */
  protected static synchronized UserOverview[] getTopUsers(int criterion, String namePattern, int maxResults) {
    
    Collection            hlpColl        = null;     
    Iterator              hlpIter        = null;
    UserMonitor           userMon        = null;  
    UserOverview          userOverview   = new UserOverview();
    TopStruct             topStruct      = null;
    TopStruct             retTopStruct   = null;
    TopList               topUserGrossTime      = null;
    TopList               topUserAccGrossTime   = null;
    TopList               topUserCallNum        = null;
    Object[]              objs           = null;
    int                   nrOfResults    = 0;
    
    if (!ConfMonitor.initTimingReady) {
      ConfMonitor.initTiming();
    }
    
    if (userByName == null || maxResults < 1) {
      return null;
    }
    
    boolean noRestrict = namePattern == null || namePattern.compareTo("*") == 0; 
    boolean wildcard = namePattern != null && namePattern.endsWith("*");
    
    if (noRestrict || wildcard) {
      hlpColl = getUserCollection (namePattern, noRestrict, wildcard);
      
      if (hlpColl != null) {
        hlpIter = hlpColl.iterator();
      }
    }
    else {
      userMon = (UserMonitor)userByName.get(namePattern);
      if (userMon != null && userMon.userAccNr > 0)   {      // maxResults already checked
        UserOverview[] retUser = new UserOverview[1];
        userMon.getUserOverview(userOverview);
        retUser[0] = userOverview;
        return retUser;
      }
    }
        
    if ((noRestrict || wildcard) && hlpIter != null) {
      topStruct = new TopStruct ();
      
      nrOfResults = hlpColl.size();
      if (nrOfResults > maxResults) {
        nrOfResults = maxResults;
      }
      if (nrOfResults > ConfMonitor.initMaxUserRet) {
        nrOfResults = ConfMonitor.initMaxUserRet;
      }
      
      switch (criterion) {
        case 0:     // average time
          topUserGrossTime  = new TopList(nrOfResults, 0L);
          break;
        case 3:     // number of requests
          topUserCallNum   = new TopList(nrOfResults, 1L);
          break;
        case 4:     // accumulated time
          topUserAccGrossTime = new TopList(nrOfResults, 0L);
          break;
        default:
          return null;
      }
      
      while (hlpIter.hasNext()) {
        userMon = (UserMonitor) hlpIter.next();
        
        if (userMon.userAccNr == 0) {
          continue;
        }
        
        userMon.getUserOverview(userOverview);
        
        topStruct.obj = userOverview;
        topStruct.objName = userOverview.userName;
        
        switch (criterion) {
          case 0:
           	topStruct.value = userOverview.userAvgTime;
            retTopStruct = topUserGrossTime.insertElem (topStruct);
            break;
          case 3:
            topStruct.value = userOverview.userAccNr;
            retTopStruct = topUserCallNum.insertElem (topStruct);
            break;
          case 4:
            topStruct.value = userOverview.userAccTime;
            retTopStruct = topUserAccGrossTime.insertElem (topStruct);
            break;
        }
        
        if (retTopStruct != null) {
          if (retTopStruct.obj == null) {
//            no overview object handed back: use a fresh one for the next user
            userOverview = new UserOverview();
          }
          else {
            userOverview = (UserOverview)retTopStruct.obj;
          }
        }
      }
    }
    else {
      return null;
    }
    
    switch (criterion) {
        case 0:
          objs = topUserGrossTime.searchElems (null, nrOfResults);
          break;
        case 3:
          objs = topUserCallNum.searchElems (null, nrOfResults);
          break;
        case 4:
          objs = topUserAccGrossTime.searchElems (null, nrOfResults);
          break;
    }
    
    return buildUserOverview(objs);
  }

/** 
 * Creation or update of a user object.
 */  
  protected static synchronized void updUser (String userName, ReqMonitor reqMon) {

    if (userByName == null) {
      userByName = new TreeMap();
    }
    
    UserMonitor userAcc = (UserMonitor) userByName.get(userName);
    
    if (userAcc != null) {
      userAcc.updateInstance(false, reqMon);
    }
    else {
      userAcc = new UserMonitor(userName, reqMon);
      userByName.put(userName, userAcc);
    }
  }
  
  private static Collection getUserCollection(String namePattern, boolean noRestrict, boolean wildcard) {
    
    SortedMap             hlpMap    = null;
    Collection            hlpColl   = null;
    String                namePrefix = null;
    String                nameUpperValue = null;
    
    if (userByName == null) {
      return null;
    }
    
    if (noRestrict) {
      hlpColl = userByName.values();
    }
    else if (wildcard) {
//      prepare the name pattern for cutting the end off;
//      namePrefix is used to determine the range tail map
//      of lexicographical user names
      
      namePrefix = namePattern.substring(0, namePattern.length() - 1);
//      To find the upper bound of the range tail map
//      the lower bound will be increased by one in the
//      last character (the first from right side which fulfills this criterion)
      nameUpperValue = upperValue(namePrefix);
      if (nameUpperValue != null) {
        hlpMap  = userByName.subMap(namePrefix, nameUpperValue);
      }
      else {
//        If the upper value cannot be found (because namePrefix consists only of chars
//        with value = '\uffff') use the simple tail map.
//        But then also names beyond the meaningful range are gotten.  
        hlpMap  = userByName.tailMap(namePrefix);
      }
      if (hlpMap != null) {
        hlpColl = hlpMap.values();
      }
    }
    return hlpColl;
  }
  
/** 
 * Reset of all user data; this includes the request data 
 * because of the number of unique and multiple users.
 */  
  protected static synchronized void resetUserData() {
    
    Collection            hlpColl   = null;     
    Iterator              hlpIter   = null;
    UserMonitor           userMon   = null;
    
    hlpColl = getUserCollection(null, true, false);
    
    if (hlpColl != null) { 
      hlpIter = hlpColl.iterator();
      if (hlpIter != null) {
        while (hlpIter.hasNext()) {
          userMon = (UserMonitor) hlpIter.next();
          userMon.resetInstance();
        } 
      }
    }
  }
  
  private static UserOverview[] buildUserOverview(Object[] userArr) {
    
    if (userArr == null || userArr.length == 0) {
      return null;
    }
    else {
      int nrOfUsers = userArr.length;
      UserOverview[] resultUsers = new UserOverview[nrOfUsers];
      for (int i = 0; i < nrOfUsers; i++) {
        resultUsers[i] = (UserOverview) userArr[i];
      }
      return resultUsers;
    }
  }
  
/** 
 * Get an aggregated value for a String which is a lower bound to increment
 * its value by one so that is becomes its upper bound. 
 */
  private static String upperValue(String lowerValue) {
    
    String                hlpStr         = null;
    
    int len = lowerValue.length();
      
    char[] chrArray = new char[len];        // collect the individual chars of the string 
    
    lowerValue.getChars(0,len,chrArray,0);
  
    int ind = len-1;
    
    do {
      if (chrArray[ind] < '\uFFFF') {     // rightmost char that can still be incremented
        chrArray[ind]++;                  // plus one at a certain point
        break;                            // we are done
      }
      else {
        chrArray[ind] = '\u0000';         // char at its maximum: clear it and carry to the left
      }
    }
    while (--ind >= 0); 
    
    if (ind >= 0) {
      hlpStr = "";
      for (int j = 0; j <= ind; j++) {
        hlpStr += chrArray[j];            // collect the chars up to the incremented one
      } 
    }

// null is returned if every char is '\uFFFF'; the caller then uses SortedMap.tailMap
    return hlpStr;  
  }
    
  private void getUserOverview (UserOverview userOverview) {
    userOverview.userName   = userName;
    userOverview.userAccNr  = userAccNr;
    userOverview.userFirstTS = userFirstTS;
    userOverview.userLastTS = userLastTS;
    userOverview.userAccTime = userAccTime;
    if (userOverview.userAccNr > 0) {
      userOverview.userAvgTime = userOverview.userAccTime / userOverview.userAccNr;
    }
    else {
      userOverview.userAvgTime = 0;
    }
    return;
  }

/** 
 * Update a user instance with calculation of counters.
 * @param	newUser whether the user instance was just created
 * @param	reqMon the request of the user
 */  
  protected void updateInstance (boolean newUser, ReqMonitor reqMon) {
    userAccNr  += 1;
        
    userAccTime += reqMon.reqTime;
    
    if (userFirstTS == 0) {
      ReqMonitor.reqAccUserNr             += 1;
    }

    if (newUser) {
      ReqMonitor.reqStartAccUserNr        += 1;
    }
    
    if (userFirstTS == 0 || userFirstTS > reqMon.reqTS) {
      userFirstTS = reqMon.reqTS;
    }

    if (userLastTS < reqMon.reqTS) {
      userLastTS = reqMon.reqTS;
    }
  }
  
/** 
 * Reset the user instance; this includes in a minor way the request data 
 * because of multiple user counting.
 */  
  private void resetInstance() {
    userLastTS          = 0;
    userFirstTS         = 0;
    userAccTime         = 0;
    userAccNr           = 0;
    ReqMonitor.reqAccUserNr  = 0;
  }
   
}
