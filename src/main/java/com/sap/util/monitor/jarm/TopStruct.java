package com.sap.util.monitor.jarm;

/**
 * 
 * Element of a TopList: an object, its name and the value it is ranked by.
 *
 */
class TopStruct {
  
  protected Object      obj;
  protected String      objName;
  protected long        value;
}
