/*
 * Implements AppLaunch by forwarding every call to the shared BuglyContext singleton or to
 * AppLaunchMonitorInstaller, keeping no state of its own.
 */
package com.tencent.bugly.proguard;

import android.content.Context;

import com.tencent.bugly.launch.AppLaunch;
import com.tencent.rmonitor.launch.AppLaunchMonitorInstaller;

public class AppLaunchImpl
  implements AppLaunch
{
  @Override
  public void addTag(String tag)
  {
    BuglyContext.getInstance().tags.add(tag);
  }
  
  @Override
  public void endSpanFromLaunch(String spanName)
  {
    BuglyContext.getInstance().endLaunchSpan(spanName);
  }
  
  @Override
  public void install(Context context)
  {
    AppLaunchMonitorInstaller.install(context);
  }
  
  @Override
  public void reportAppFullLaunch()
  {
    BuglyContext.getInstance().reportFullLaunch();
  }
  
  @Override
  public void spanEnd(String spanName)
  {
    BuglyContext.getInstance().spans.end(spanName);
  }
  
  @Override
  public void spanStart(String spanName, String parentSpanName)
  {
    // The parent name is passed through unchanged, so how a missing parent is resolved is up to
    // the spans object.
    BuglyContext.getInstance().spans.start(spanName, parentSpanName);
  }
}
