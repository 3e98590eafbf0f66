/* Stand-in for the performance monitor's fd-leak dumper type (com.tencent.bugly.proguard). */
package com.tencent.bugly.proguard;

public interface FdLeakDumper {
  int getId();

  DumpResult dump(String path);

  boolean isSupported();
}
