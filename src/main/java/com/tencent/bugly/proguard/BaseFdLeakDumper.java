/*
 * Base class for dumpers that write to a file path. dump() checks the path, hands the writing to
 * the subclass's dumpFile(), and records the elapsed time on the result it returns. The new*Result
 * helpers tag each DumpResult with getId().
 */
package com.tencent.bugly.proguard;

import android.os.SystemClock;

import com.tencent.rmonitor.common.util.FileUtil;

import java.io.File;

public abstract class BaseFdLeakDumper
  implements FdLeakDumper
{
  public static final String TAG = "RMonitor_FdLeak_BaseFdLeakDumper";
  
  @Override
  public DumpResult dump(String path)
  {
    // The uptime clock is monotonic, so changes to the wall clock do not distort the measured
    // cost.
    long startTime = SystemClock.uptimeMillis();
    DumpResult result;
    if (ensureFile(path))
    {
      result = dumpFile(path);
    }
    else
    {
      Logger.d(TAG, "dump failed due to invalid file path");
      // Code 3 marks an unusable path, and the path itself becomes the error message.
      result = newErrorResult(3, path);
    }
    // This runs on both branches, so a failed path check also reports its duration.
    result.setCostMillis(SystemClock.uptimeMillis() - startTime);
    return result;
  }
  
  public abstract DumpResult dumpFile(String path);
  
  // Creates the file when missing; an existing path must be a regular file.
  public final boolean ensureFile(String path)
  {
    File file = new File(path);
    if (file.exists()) {
      return file.isFile();
    }
    return FileUtil.createFile(path);
  }
  
  public DumpResult newCodeResult(int code)
  {
    return DumpResult.newCodeResult(getId(), code);
  }
  
  public DumpResult newErrorResult(int code, String message)
  {
    return new DumpResult(getId(), code, message);
  }
  
  public DumpResult newResult(String path, Object data)
  {
    return new DumpResult(getId(), path, data);
  }
  
  @Override
  public boolean isSupported()
  {
    return true;
  }
}
