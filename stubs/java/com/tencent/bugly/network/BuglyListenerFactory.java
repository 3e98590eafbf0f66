/* Stand-in for the crash/launch monitor (com.tencent.bugly.network): the shared listener told when an HTTP call ends. */
package com.tencent.bugly.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;

public class BuglyListenerFactory {
  private static final BuglyListenerFactory INSTANCE = new BuglyListenerFactory();

  public static BuglyListenerFactory getInstance() {
    return INSTANCE;
  }

  /** Logs the ended call with its URL; a failed one as a warning with its error. */
  public void onCallEnd(Call call, boolean failed, IOException error) {
    String url = String.valueOf(call == null ? null : call.request().url());
    if (failed) Log.w("BuglyNetwork", "call failed: " + url, error);
    else Log.d("BuglyNetwork", "call ended: " + url);
  }
}
