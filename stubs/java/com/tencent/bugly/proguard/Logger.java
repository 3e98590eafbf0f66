/* Stand-in for the crash/launch monitor's logger (com.tencent.bugly.proguard): hands on to android.util.Log. */
package com.tencent.bugly.proguard;

import android.util.Log;

public class Logger {
  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }
}
