package com.sap.util.monitor.jarm;

import java.util.ArrayList;

/**
 * 
 * List of the elements with the highest values, highest value first.
 *
 */
class TopList {
  
  private TopStruct[]   elems;
  private int           nrOfElems;
  private long          minValue;
  
/** 
 * @param maxElems the number of elements kept at most
 * @param minValue the lowest value taken
 */  
  protected TopList(int maxElems, long minValue) {
    elems = new TopStruct[maxElems];
    this.minValue = minValue;
  }
  
/** 
 * Insert a copy of an element.
 * @return null if it is not taken; a struct without obj if it took a free place;
 *         else the struct of the element pushed out
 */  
  protected TopStruct insertElem(TopStruct topStruct) {
    
    TopStruct             retStruct = null;
    TopStruct             newStruct = new TopStruct();
    
    if (topStruct.value < minValue) {
      return null;
    }
    
    if (nrOfElems < elems.length) {
      retStruct = new TopStruct();            // a free place: no obj to hand back
      nrOfElems++;
    }
    else if (nrOfElems > 0 && elems[nrOfElems - 1].value < topStruct.value) {
      retStruct = elems[nrOfElems - 1];       // the lowest element is pushed out
    }
    else {
      return null;
    }
    
    int ind = nrOfElems - 1;
    for (; ind > 0 && elems[ind - 1].value < topStruct.value; ind--) {
      elems[ind] = elems[ind - 1];
    }
    
    newStruct.obj     = topStruct.obj;
    newStruct.objName = topStruct.objName;
    newStruct.value   = topStruct.value;
    elems[ind] = newStruct;
    
    return retStruct;
  }
  
/** 
 * Return the objs of at most maxResults elements whose name matches, highest value first.
 * @param namePattern null or "*" for all, "abc*" for names starting with "abc", else the exact name
 */  
  protected Object[] searchElems(String namePattern, int maxResults) {
    
    ArrayList             found     = new ArrayList();
    
    boolean noRestrict = namePattern == null || namePattern.compareTo("*") == 0; 
    boolean wildcard = namePattern != null && namePattern.endsWith("*");
    String namePrefix = wildcard ? namePattern.substring(0, namePattern.length() - 1) : namePattern;
    
    for (int i = 0; i < nrOfElems && found.size() < maxResults; i++) {
      String name = elems[i].objName;
      if (noRestrict || name != null && (wildcard ? name.startsWith(namePrefix) : name.equals(namePrefix))) {
        found.add(elems[i].obj);
      }
    }
    return found.toArray();
  }
}
