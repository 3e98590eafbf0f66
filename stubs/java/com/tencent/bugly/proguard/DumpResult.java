/* Stand-in for the performance monitor's dump result (com.tencent.bugly.proguard): code 0 is success. */
package com.tencent.bugly.proguard;

public class DumpResult {
  public final int dumperId;
  public final int code;
  public final String message;
  public final String path;
  public final Object data;
  public long costMillis;

  public DumpResult(int dumperId, int code, String message) {
    this(dumperId, code, message, null, null);
  }

  /** A successful dump written to path. */
  public DumpResult(int dumperId, String path, Object data) {
    this(dumperId, 0, null, path, data);
  }

  private DumpResult(int dumperId, int code, String message, String path, Object data) {
    this.dumperId = dumperId;
    this.code = code;
    this.message = message;
    this.path = path;
    this.data = data;
  }

  public static DumpResult newCodeResult(int dumperId, int code) {
    return new DumpResult(dumperId, code, null);
  }

  public void setCostMillis(long costMillis) {
    this.costMillis = costMillis;
  }
}
