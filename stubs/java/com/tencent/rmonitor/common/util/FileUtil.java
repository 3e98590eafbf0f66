/* Stand-in for the performance monitor (com.tencent.rmonitor.common.util): file helpers. */
package com.tencent.rmonitor.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtil {
  /** Creates the file and its missing parent folders; true when a regular file is there afterwards. */
  public static boolean createFile(String path) {
    if (path == null || path.isEmpty()) return false;
    File file = new File(path);
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null) parent.mkdirs();
    try {
      file.createNewFile();
    } catch (IOException | SecurityException e) {
      return false;
    }
    return file.isFile();
  }
}
