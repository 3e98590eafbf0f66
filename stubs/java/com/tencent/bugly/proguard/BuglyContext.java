/* Stand-in for the crash/launch monitor (com.tencent.bugly.proguard): shared launch state with tags, timed spans,
 * the launch end and the full launch report. */
package com.tencent.bugly.proguard;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuglyContext {
  private static final BuglyContext INSTANCE = new BuglyContext();

  public final List<String> tags = Collections.synchronizedList(new ArrayList<>());
  public final Spans spans = new Spans();
  public Context context;
  /** Uptime millis; set on install, 0 until then. */
  public long launchStart;
  public long launchEnd;
  private String launchReport;

  public static BuglyContext getInstance() {
    return INSTANCE;
  }

  /** Records a span from the launch start (or now, before install) to now, and marks the launch end. */
  public synchronized void endLaunchSpan(String name) {
    long now = SystemClock.uptimeMillis();
    spans.put(new Span(name, null, launchStart == 0L ? now : launchStart)).end = now;
    launchEnd = now;
  }

  /** Builds the launch report (times, tags, spans) as JSON, logs it and keeps it for getLaunchReport. */
  public synchronized void reportFullLaunch() {
    if (launchEnd == 0L) launchEnd = SystemClock.uptimeMillis();
    Map<String, Object> report = new LinkedHashMap<>();
    report.put("launchStart", launchStart);
    report.put("launchEnd", launchEnd);
    report.put("costMillis", launchEnd - launchStart);
    synchronized (tags) {
      report.put("tags", new ArrayList<>(tags));
    }
    report.put("spans", spans.toList());
    launchReport = new JSONObject(report).toString();
    Log.i("BuglyLaunch", launchReport);
  }

  public synchronized String getLaunchReport() {
    return launchReport;
  }

  private static class Span {
    final String name;
    final String parent;
    final long start;
    /** 0 while the span runs. */
    long end;

    Span(String name, String parent, long start) {
      this.name = name;
      this.parent = parent;
      this.start = start;
    }
  }

  /** Spans by name, in start order; starting a name again replaces its span. */
  public static class Spans {
    private final Map<String, Span> byName = new LinkedHashMap<>();

    synchronized Span put(Span span) {
      byName.remove(span.name);
      byName.put(span.name, span);
      return span;
    }

    public void start(String name, String parent) {
      put(new Span(name, parent, SystemClock.uptimeMillis()));
    }

    /** Ends a running span; unknown or already ended names are ignored. */
    public synchronized void end(String name) {
      Span span = byName.get(name);
      if (span != null && span.end == 0L) span.end = SystemClock.uptimeMillis();
    }

    synchronized List<Map<String, Object>> toList() {
      List<Map<String, Object>> list = new ArrayList<>();
      for (Span span : byName.values()) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", span.name);
        item.put("parent", span.parent);
        item.put("start", span.start);
        item.put("end", span.end);
        list.add(item);
      }
      return list;
    }
  }
}
