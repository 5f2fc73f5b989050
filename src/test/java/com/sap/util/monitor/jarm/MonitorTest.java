/*
 * Drives ReqMonitor directly and checks the outcome as rows of the SerialValuesMonitor tables,
 * found by their first cell. A few checks call OverviewMonitor and UserMonitor for name patterns
 * and null results. Rows and columns are addressed by fixed indices, so a change in a table's
 * layout must be followed here.
 */
package com.sap.util.monitor.jarm;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.Arrays;

import org.junit.Test;

/**
 * The recording side and the four tables. Static data adds up across tests: each test uses
 * names of its own or compares before and after.
 */
public class MonitorTest {

  /** row of a table whose first cell is name, null if none */
  static Serializable[] row(Serializable[][] content, String name) {
    for (int i = 0; i < content.length; i++) {
      // The first match wins; in the request table that is the slowest request of that name, since
      // rows are expected highest time first.
      if (name.equals(content[i][0])) {
        return content[i];
      }
    }
    return null;
  }

  static long summary(String name) {
    // The count sits in the second cell as a Long; a missing row fails with a
    // NullPointerException.
    return ((Long) row(SerialValuesMonitor.getSummaryContent(), name)[1]).longValue();
  }

  static Serializable[] request(String reqName) {
    return row(SerialValuesMonitor.getRequestContent(1000), reqName);
  }

  static Serializable[] component(String compName) {
    return row(SerialValuesMonitor.getComponentContent(1000), compName);
  }

  @Test
  public void recordRequest() {
    ReqMonitor req = ReqMonitor.startRequest("rec.req", "rec.user", "rec descr", 2);
    req.startComponent("rec.outer", "outer", 0);
    req.startComponent("rec.inner", "inner", 2);
    req.endComponent("rec.inner", 300);
    // The inner call ends first, so its gross time is added to the outer call's inner time.
    req.endComponent("rec.outer", 100);
    req.endRequest(500);

    Serializable[] row = request("rec.req");
    assertEquals(Integer.valueOf(500), row[2]);
    assertEquals(Integer.valueOf(2), row[3]);
    // The inner call's 300 bytes beat the outer call's 100, so it is expected as the call with
    // most outbound data.
    assertEquals("rec.inner", row[6]);
    assertEquals(Integer.valueOf(0), row[8]);
    assertEquals("rec.user", row[10]);
  }

  @Test
  public void summaryTable() {
    ReqMonitor.startRequest("sum.req", "sum.user", null, 0).endRequest(-1);
    // Baselines are read after one request has ended, because the summary is empty before that.
    long requests = summary("Number of Requests");
    long withData = summary("Requests providing outbound Data");
    long data = summary("Accumulated outbound Data (bytes)");
    long level1 = summary("Requests running with level 1");

    ReqMonitor.startRequest("sum.req", "sum.user", null, 1).endRequest(100);
    // Output -1 is not counted as providing data, so only the level-1 request adds a data row and
    // 100 bytes.
    ReqMonitor.startRequest("sum.req", "sum.user", null, 0).endRequest(-1);

    assertNotEquals("", SerialValuesMonitor.getSummaryContent()[0][1]);
    assertEquals(requests + 2, summary("Number of Requests"));
    assertEquals(withData + 1, summary("Requests providing outbound Data"));
    assertEquals(data + 100, summary("Accumulated outbound Data (bytes)"));
    assertEquals(level1 + 1, summary("Requests running with level 1"));
  }

  @Test
  public void requestTable() throws InterruptedException {
    ReqMonitor.startRequest("rt.fast", "rt.user", null, 0).endRequest(-1);
    ReqMonitor slow = ReqMonitor.startRequest("rt.slow", "rt.user", null, 0);
    // The sleep makes rt.slow take at least 30 ms, so it ranks above rt.fast.
    Thread.sleep(30);
    slow.endRequest(-1);

    Serializable[][] content = SerialValuesMonitor.getRequestContent(1000);
    assertEquals(13, content[0].length);
    for (int i = 1; i < content.length; i++) {
      assertTrue(((Long) content[i - 1][1]).longValue() >= ((Long) content[i][1]).longValue());
    }
    assertEquals(1, SerialValuesMonitor.getRequestContent(1).length);
    // A limit below 1 gives no top requests and so an empty table.
    assertEquals(0, SerialValuesMonitor.getRequestContent(0).length);
    assertEquals(Integer.valueOf(0), request("rt.slow")[2]);

    assertEquals(1, OverviewMonitor.getTopRequests(1, 0, "rt.s*", 10).length);
    // A minimum time no request reaches leaves nothing, so null comes back; criterion 0 is not
    // supported for requests either.
    assertNull(OverviewMonitor.getTopRequests(1, Long.MAX_VALUE, "*", 10));
    assertNull(OverviewMonitor.getTopRequests(0, 0, "*", 10));
  }

  /** start times of different requests formatted by several threads at once */
  @Test
  public void requestTableReadByThreads() throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      ReqMonitor.startRequest("th.req" + i, "th.user", null, 0).endRequest(-1);
      Thread.sleep(2);
    }
    // A single-threaded read is the reference each concurrent read is compared with.
    final Serializable[][] expected = SerialValuesMonitor.getRequestContent(1000);
    final boolean[] failed = new boolean[1];
    Thread[] threads = new Thread[4];
    for (int t = 0; t < threads.length; t++) {
      threads[t] = new Thread() {
        public void run() {
          try {
            // A mismatch or runtime exception in any thread sets the shared flag, which also stops
            // the loops early; join makes those writes visible to the main thread.
            for (int n = 0; n < 2000 && !failed[0]; n++) {
              if (!Arrays.deepEquals(expected, SerialValuesMonitor.getRequestContent(1000))) {
                failed[0] = true;
              }
            }
          } catch (RuntimeException e) {
            failed[0] = true;
          }
        }
      };
      threads[t].start();
    }
    for (int t = 0; t < threads.length; t++) {
      threads[t].join();
    }
    assertFalse(failed[0]);
  }

  @Test
  public void componentTable() {
    ReqMonitor req = ReqMonitor.startRequest("ct.req", "ct.user", null, 0);
    req.startComponent("ct.comp", "ct descr", 0);
    req.endComponent("ct.comp", 10);
    req.startComponent("ct.comp", "ct descr", 0);
    // The second call supplies no data, so only the call count and the gross-time count reach 2.
    req.endComponent("ct.comp", -1);
    req.endRequest(-1);

    Serializable[] row = component("ct.comp");
    assertEquals(Long.valueOf(10), row[3]);      // average over the calls providing data
    assertEquals(Long.valueOf(2), row[4]);
    assertEquals(Long.valueOf(10), row[7]);
    assertEquals(Long.valueOf(2), row[8]);
    assertEquals(Long.valueOf(1), row[10]);
    assertEquals("ct descr", row[11]);
  }

  @Test
  public void userTable() {
    ReqMonitor.startRequest("ut.req", "ut.user", null, 0).endRequest(-1);
    ReqMonitor.startRequest("ut.req", "ut.user", null, 0).endRequest(-1);

    Serializable[] row = row(SerialValuesMonitor.getUserContent(1000), "ut.user");
    // Both requests of the same user are expected to add up to a count of 2.
    assertEquals(Long.valueOf(2), row[3]);
    assertNotEquals("", row[4]);
  }

  @Test
  public void userNamePatterns() {
    ReqMonitor.startRequest("up.req", "up.a1", null, 0).endRequest(-1);
    ReqMonitor.startRequest("up.req", "up.a2", null, 0).endRequest(-1);
    ReqMonitor.startRequest("up.req", "up.b", null, 0).endRequest(-1);

    assertEquals(2, UserMonitor.getTopUsers(0, "up.a*", 10).length);
    assertEquals(1, UserMonitor.getTopUsers(3, "up.a*", 1).length);
    assertEquals("up.b", UserMonitor.getTopUsers(0, "up.b", 10)[0].userName);
    assertNull(UserMonitor.getTopUsers(0, "up.none", 10));
    assertNull(UserMonitor.getTopUsers(1, "up.a*", 10));
  }

  @Test
  public void netTimeAndNotClosedCalls() throws InterruptedException {
    ReqMonitor req = ReqMonitor.startRequest("nt.req", "nt.user", null, 0);
    req.startComponent("nt.outer", null, 0);
    req.startComponent("nt.inner", null, 0);
    Thread.sleep(5);
    // No open call has this name, so the call is ignored and the request status stays 0.
    req.endComponent("nt.unknown", 1);
    req.endComponent("nt.inner", -1);
    Thread.sleep(5);
    req.endComponent("nt.outer", -1);
    req.endRequest(-1);
    Serializable[] outer = component("nt.outer");
    Serializable[] inner = component("nt.inner");
    // With the inner call closed properly, the outer net time is its gross time minus the inner
    // gross time.
    assertEquals((Long) outer[5] - (Long) inner[5], ((Long) outer[6]).longValue());
    assertEquals(Integer.valueOf(0), request("nt.req")[8]);

    req = ReqMonitor.startRequest("nc.req", "nt.user", null, 0);
    req.startComponent("nc.outer", null, 0);
    req.startComponent("nc.open", null, 0);
    // Ending nc.outer closes nc.open inside it as not correctly closed and marks nc.outer, so
    // nc.outer gets no net time and the request status becomes 1.
    req.endComponent("nc.outer", -1);
    req.startComponent("nc.left", null, 0);
    req.endRequest(-1);
    outer = component("nc.outer");
    assertEquals(Long.valueOf(1), outer[8]);
    assertEquals(Long.valueOf(0), outer[9]);
    assertEquals(Long.valueOf(0), component("nc.open")[8]);
    assertEquals(Long.valueOf(0), component("nc.left")[8]);
    assertEquals(Integer.valueOf(1), request("nc.req")[8]);
    // Every net time is -1 here, so no call is named for net time and the cell is expected empty.
    assertEquals("", request("nc.req")[4]);
  }

  @Test
  public void levelFilter() {
    ReqMonitor req = ReqMonitor.startRequest("lf.req", "lf.user", null, 0);
    // Level 2 is above the request's level 0, so the call is not recorded and its end finds
    // nothing.
    req.startComponent("lf.detail", null, 2);
    req.endComponent("lf.detail", 5);
    req.endRequest(-1);

    assertEquals(Integer.valueOf(0), request("lf.req")[3]);
    assertNull(component("lf.detail"));
  }

  @Test
  public void forcedEnd() {
    ReqMonitor.startRequest("fe.first", "fe.user", null, 0).endRequest(-1);
    long forced = summary("Requests closed because of too many Components");
    long requests = summary("Number of Requests");

    ReqMonitor req = ReqMonitor.startRequest("fe.req", "fe.user", null, 0);
    // The loop runs initMaxCompNr + 1 times: the last start finds the limit reached, marks the
    // request as forced and ends it.
    for (int i = 0; i <= ConfMonitor.initMaxCompNr; i++) {
      req.startComponent("fe.comp", null, 0);
    }
    req.startComponent("fe.after", null, 0);
    // The forced end already ended the request, so the start before and this call do nothing and
    // the request is counted once.
    req.endRequest(-1);

    // The forced status is set before the open calls are closed, and closing changes only status
    // 0, so it stays 2.
    assertEquals(Integer.valueOf(2), request("fe.req")[8]);
    assertEquals(Integer.valueOf(ConfMonitor.initMaxCompNr), request("fe.req")[3]);
    assertEquals(forced + 1, summary("Requests closed because of too many Components"));
    assertEquals(requests + 1, summary("Number of Requests"));
    assertNull(component("fe.after"));
  }

  @Test
  public void resets() {
    ReqMonitor req = ReqMonitor.startRequest("rs.req", "rs.user", null, 0);
    req.startComponent("rs.comp", null, 0);
    req.endComponent("rs.comp", -1);
    req.endRequest(-1);
    String usersSinceFirst = "Number of users making requests (since first request)";
    long users = summary(usersSinceFirst);
    Serializable[][] summary;

    // resetRequestData keeps the first request time, so the summary stays filled with zeroed
    // request counts while the user count since the first request is kept.
    OverviewMonitor.resetRequestData();
    summary = SerialValuesMonitor.getSummaryContent();
    assertEquals(0, SerialValuesMonitor.getRequestContent(10).length);
    assertEquals(0, summary("Number of Requests"));
    assertEquals(users, summary(usersSinceFirst));
    assertNotEquals("", summary[0][1]);
    assertNotEquals("", summary[18][1]);
    assertNotNull(component("rs.comp"));

    OverviewMonitor.resetComponentData();
    assertEquals(0, SerialValuesMonitor.getComponentContent(10).length);
    assertNotEquals("", SerialValuesMonitor.getSummaryContent()[19][1]);
    assertNotNull(row(SerialValuesMonitor.getUserContent(1000), "rs.user"));

    OverviewMonitor.resetUserData();
    summary = SerialValuesMonitor.getSummaryContent();
    assertEquals(0, SerialValuesMonitor.getUserContent(10).length);
    // Only the count since the last reset drops; the count since the first request is expected
    // unchanged.
    assertEquals(0, summary("Number of users making requests (since last reset)"));
    assertEquals(users, summary(usersSinceFirst));
    assertNotEquals("", summary[20][1]);
  }
}
