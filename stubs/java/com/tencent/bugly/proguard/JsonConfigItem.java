/* Stand-in for the crash/launch monitor's config base (com.tencent.bugly.proguard): one module's JSON settings. */
package com.tencent.bugly.proguard;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonConfigItem {
  public abstract String getModuleName();

  public abstract void parseConfig(JSONObject json) throws JSONException;
}
