/* Stand-in for the crash/launch monitor's exception helper (com.tencent.bugly.proguard). */
package com.tencent.bugly.proguard;

public class ExceptionUtil {
  /** True for what is not a fault worth printing: no throwable, or a thread interruption. */
  public static boolean shouldIgnore(Throwable t) {
    return t == null || t instanceof InterruptedException;
  }
}
