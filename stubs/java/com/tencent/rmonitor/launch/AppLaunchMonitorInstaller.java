/* Stand-in for the performance monitor (com.tencent.rmonitor.launch): marks the launch start in BuglyContext. */
package com.tencent.rmonitor.launch;

import android.content.Context;
import android.os.SystemClock;

import com.tencent.bugly.proguard.BuglyContext;

public class AppLaunchMonitorInstaller {
  /** The first install fixes the launch start; later calls keep it. */
  public static void install(Context context) {
    BuglyContext bugly = BuglyContext.getInstance();
    synchronized (bugly) {
      if (context != null) bugly.context = context.getApplicationContext();
      if (bugly.launchStart == 0L) bugly.launchStart = SystemClock.uptimeMillis();
    }
  }
}
