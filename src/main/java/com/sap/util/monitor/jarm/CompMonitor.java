/*
 * Accumulates, per component name, the number of calls and the sums of gross time, net time and
 * outbound data, each with a count of the calls that provided that value. ReqMonitor.endRequest
 * feeds every ended call into updComp. getTopComponents ranks snapshots of the entries by average
 * gross time. resetCompData zeroes the counters but keeps the entries. The static map and all
 * counters are touched only inside static synchronized methods, so the class lock guards them.
 */
package com.sap.util.monitor.jarm;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * 
 * Class collecting data on components.
 *
 */
class CompMonitor {
  
  private static TreeMap        compByName;
  private String      compName;
  private String      compDescr;
  private long        compAccNr;
  private long        compAccGrossTime;
  private long        compAccNetTime;
  private long        compAccOutData;
  /**
   * Numbers of calls that supplied each value, used as divisors so that missing values don't lower
   * an average: outData 10 and -1 give sum 10, count 1, average 10.
   */
  private long        compAccGrossTimeFilled;
  private long        compAccNetTimeFilled;
  private long        compAccOutDataFilled;
  
/** 
 * Add one call of a component; a negative time or data was not provided.
 */  
  protected static synchronized void updComp(String compName, String compDescr,
                                             long grossTime, long netTime, long outData) {
    
    if (compByName == null) {
      compByName = new TreeMap();
    }
    
    CompMonitor compMon = (CompMonitor) compByName.get(compName);
    
    if (compMon == null) {
      compMon = new CompMonitor();
      compMon.compName = compName;
      compByName.put(compName, compMon);
    }
    
    // The description of the latest call replaces the stored one.
    compMon.compDescr = compDescr;
    compMon.compAccNr += 1;
    if (grossTime >= 0) {
      compMon.compAccGrossTime       += grossTime;
      compMon.compAccGrossTimeFilled += 1;
    }
    if (netTime >= 0) {
      compMon.compAccNetTime         += netTime;
      compMon.compAccNetTimeFilled   += 1;
    }
    if (outData >= 0) {
      compMon.compAccOutData         += outData;
      compMon.compAccOutDataFilled   += 1;
    }
  }
  
/**
 * Return the top components for a given criterion (0: average gross time). 
 */
  protected static synchronized ComponentOverview[] getTopComponents(int criterion, String namePattern, int maxResults) {
    
    TopStruct             topStruct      = new TopStruct();
    TopList               topCompGrossTime = null;
    Iterator              hlpIter        = null;
    
    // Only criterion 0 is supported; no data yet or a limit below 1 also gives null.
    if (compByName == null || maxResults < 1 || criterion != 0) {
      return null;
    }
    
    // Sized to every name, so no component is pushed out before the name filter runs.
    topCompGrossTime = new TopList(compByName.size(), 0L);
    hlpIter = compByName.values().iterator();
    
    while (hlpIter.hasNext()) {
      CompMonitor compMon = (CompMonitor) hlpIter.next();
      
      // Entries zeroed by resetCompData are skipped until they are called again.
      if (compMon.compAccNr == 0) {
        continue;
      }
      
      ComponentOverview compOverview = compMon.getCompOverview();
      // Reusing one struct works because insertElem copies its fields into a new one.
      topStruct.obj = compOverview;
      topStruct.objName = compOverview.compName;
      topStruct.value = compOverview.compAvgGrossTime;
      topCompGrossTime.insertElem(topStruct);
    }
    
    Object[] objs = topCompGrossTime.searchElems(namePattern, maxResults);
    
    // An empty match gives null, not an empty array.
    if (objs.length == 0) {
      return null;
    }
    
    ComponentOverview[] resultComps = new ComponentOverview[objs.length];
    System.arraycopy(objs, 0, resultComps, 0, objs.length);
    return resultComps;
  }
  
/** 
 * Reset of all component data.
 */  
  protected static synchronized void resetCompData() {
    
    if (compByName == null) {
      return;
    }
    
    Iterator hlpIter = compByName.values().iterator();
    
    while (hlpIter.hasNext()) {
      CompMonitor compMon = (CompMonitor) hlpIter.next();
      compMon.compAccNr = compMon.compAccGrossTime = compMon.compAccNetTime = compMon.compAccOutData = 0;
      compMon.compAccGrossTimeFilled = compMon.compAccNetTimeFilled = compMon.compAccOutDataFilled = 0;
    }
  }
  
  private ComponentOverview getCompOverview() {
    ComponentOverview compOverview = new ComponentOverview();
    compOverview.compName               = compName;
    compOverview.compDescr              = compDescr;
    compOverview.compAccNr              = compAccNr;
    compOverview.compAccGrossTime       = compAccGrossTime;
    compOverview.compAccNetTime         = compAccNetTime;
    compOverview.compAccOutData         = compAccOutData;
    compOverview.compAccGrossTimeFilled = compAccGrossTimeFilled;
    compOverview.compAccNetTimeFilled   = compAccNetTimeFilled;
    compOverview.compAccOutDataFilled   = compAccOutDataFilled;
    compOverview.compAvgGrossTime       = average(compAccGrossTime, compAccGrossTimeFilled);
    compOverview.compAvgNetTime         = average(compAccNetTime, compAccNetTimeFilled);
    compOverview.compAvgOutData         = average(compAccOutData, compAccOutDataFilled);
    return compOverview;
  }
  
/** 
 * Average of a sum over the number of values that make it; 0 without values.
 */  
  protected static long average(long sum, long nr) {
    // Integer division truncates, e.g. sum 7 over 2 gives 3; no values gives 0 instead of dividing
    // by zero.
    return nr > 0 ? sum / nr : 0;
  }
}
