package com.syvibex.screenshot.mediaprojection;

import android.util.Log;

/**
 * Util method used for this AAR
 */

public class Utils {
  /**
   * A constant false, so doLog discards every message and the calls print nothing.
   */
  private final static boolean enableLog = false;

  /**
   * log utility helps to prevent logging unnecessary messages
   * @param tag the log tag
   * @param level the log level
   * @param msg log message
   */
  public static void doLog(String tag, int level, String msg) {
    if (enableLog) {
      Log.println(level, tag, msg);
    }
  }
}
