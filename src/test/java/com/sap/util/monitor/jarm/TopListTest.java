/*
 * Tests that TopList keeps only the highest values above its minimum, reports evicted entries, and
 * searches names by pattern in descending value order.
 */
package com.sap.util.monitor.jarm;

import static org.junit.Assert.*;

import org.junit.Test;

public class TopListTest {

  private static TopStruct insert(TopList topList, TopStruct topStruct, String name, long value) {
    topStruct.obj = name;
    topStruct.objName = name;
    topStruct.value = value;
    return topList.insertElem(topStruct);
  }

  @Test
  public void insertAndPushOut() {
    TopList topList = new TopList(2, 5L);
    TopStruct topStruct = new TopStruct();

    // 4 is below the minimum of 5, so it is rejected.
    assertNull(insert(topList, topStruct, "low", 4));
    assertNull(insert(topList, topStruct, "b", 10).obj);
    assertNull(insert(topList, topStruct, "a", 20).obj);
    // With both slots full, a value that ties the lowest entry is rejected.
    assertNull(insert(topList, topStruct, "equal", 10));
    // 15 evicts b, the lowest entry, which comes back in obj.
    assertEquals("b", insert(topList, topStruct, "c", 15).obj);

    assertArrayEquals(new Object[] {"a", "c"}, topList.searchElems(null, 10));
  }

  @Test
  public void namePatterns() {
    TopList topList = new TopList(10, 0L);
    TopStruct topStruct = new TopStruct();
    insert(topList, topStruct, "abc", 1);
    insert(topList, topStruct, "abd", 3);
    insert(topList, topStruct, "xabc", 2);

    assertArrayEquals(new Object[] {"abd", "xabc", "abc"}, topList.searchElems("*", 10));
    // A trailing * matches by prefix, so xabc is excluded.
    assertArrayEquals(new Object[] {"abd", "abc"}, topList.searchElems("ab*", 10));
    assertArrayEquals(new Object[] {"abd"}, topList.searchElems("ab*", 1));
    assertArrayEquals(new Object[] {"abc"}, topList.searchElems("abc", 10));
    // Without *, a pattern must match the whole name.
    assertEquals(0, topList.searchElems("ab", 10).length);
    assertEquals(0, new TopList(0, 0L).searchElems(null, 10).length);
  }
}
