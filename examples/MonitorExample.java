/*
 * Records four requests alternating between two users, each wrapping a database query inside a
 * load call, plus a detail-level call and a render call, then prints the summary, top requests,
 * top components and top users tables.
 */
import com.sap.util.monitor.jarm.ReqMonitor;
import com.sap.util.monitor.jarm.SerialValuesMonitor;

import java.io.Serializable;

/**
 * Records a few requests of two users with nested components and prints the four tables.
 * Run after the build: java -cp target/classes examples/MonitorExample.java
 */
public class MonitorExample {

  public static void main(String[] args) throws InterruptedException {
    String[] users = {"alice", "bob"};
    for (int i = 0; i < 4; i++) {
      ReqMonitor req = ReqMonitor.startRequest("/order/" + i, users[i % 2], "show an order", 1);
      req.startComponent("OrderService.load", "load the order", 0);
      req.startComponent("Database.query", "select the order lines", 1);
      // Sleeps of 10 to 25 ms make each later request slower.
      Thread.sleep(10 + 5 * i);
      req.endComponent("Database.query", 200 * (i + 1));
      // Level 2 is above the request's level 1, so this call is not recorded and its end finds no
      // open call.
      req.startComponent("Cache.trace", "detail level, not monitored", 2);
      req.endComponent("Cache.trace", 0);
      Thread.sleep(5);
      req.endComponent("OrderService.load", -1);
      req.startComponent("Renderer.page", "render the page", 1);
      Thread.sleep(3);
      // Request 3 leaves the render call open, so endRequest closes it as not correctly closed.
      if (i != 3) {
        req.endComponent("Renderer.page", 4000);
      }
      req.endRequest(4096);
    }

    print("Summary", SerialValuesMonitor.getSummaryHeaders(), SerialValuesMonitor.getSummaryContent());
    print("Top requests", SerialValuesMonitor.getRequestHeaders(), SerialValuesMonitor.getRequestContent(10));
    print("Top components", SerialValuesMonitor.getComponentHeaders(), SerialValuesMonitor.getComponentContent(10));
    print("Top users", SerialValuesMonitor.getUserHeaders(), SerialValuesMonitor.getUserContent(10));
  }

  private static void print(String title, String[] headers, Serializable[][] content) {
    System.out.println("== " + title);
    System.out.println(String.join(" | ", headers));
    for (Serializable[] row : content) {
      StringBuilder line = new StringBuilder();
      for (Serializable cell : row) {
        // The separator is added only once the line holds text, so no row starts with one.
        line.append(line.length() == 0 ? "" : " | ").append(cell);
      }
      System.out.println(line);
    }
    System.out.println();
  }
}
