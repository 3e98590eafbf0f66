/*
 * Config item for the "error_report" module that holds a single enabled flag, which defaults to
 * true.
 */
package com.tencent.bugly.proguard;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportConfig
  extends JsonConfigItem
{
  public static final String ENABLED_KEY = "enabled";
  public static final String REPORT_NAME = "error_report";
  public Boolean enabled = true;
  
  public Boolean getEnabled()
  {
    return this.enabled;
  }
  
  @Override
  public String getModuleName()
  {
    return REPORT_NAME;
  }
  
  @Override
  public void parseConfig(JSONObject json)
    throws JSONException
  {
    // A missing key keeps the current value. A value that cannot be read as a boolean falls back
    // to true.
    if (json.has(ENABLED_KEY)) {
      this.enabled = json.optBoolean(ENABLED_KEY, true);
    }
  }
}
