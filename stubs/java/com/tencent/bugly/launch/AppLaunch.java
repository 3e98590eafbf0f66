/* Stand-in for the crash/launch monitor (com.tencent.bugly.launch): the launch-tracing API. */
package com.tencent.bugly.launch;

import android.content.Context;

public interface AppLaunch {
  void addTag(String tag);

  void endSpanFromLaunch(String spanName);

  void install(Context context);

  void reportAppFullLaunch();

  void spanEnd(String spanName);

  void spanStart(String spanName, String parentSpanName);
}
