/*
 * Holds one frame's timing in nanoseconds, filled either from Android FrameMetrics or through
 * setFrame. isInvalid checks the timestamps for plausibility, while the caller sets the separate
 * valid flag.
 */
package com.tencent.bugly.proguard;

import android.view.FrameMetrics;

public class FrameMetricsRecord
{
  /**
   * 300,000,000,000 ns is 300 s.
   */
  public static final long MAX_FRAME_NANOS = 300000000000L;
  public static final long NANOS_PER_MILLI = 1000000L;
  public long endNanos;
  public long startNanos;
  public long totalNanos;
  public boolean valid = true;
  
  // Timestamps must be positive and both durations within 300 seconds.
  public boolean isInvalid()
  {
    long start = this.startNanos;
    boolean invalid = true;
    if (start > 0L)
    {
      long end = this.endNanos;
      if (end > 0L)
      {
        long total = this.totalNanos;
        if ((total >= 0L) && (total <= MAX_FRAME_NANOS))
        {
          long delta = end - start;
          if ((delta >= 0L) && (delta <= MAX_FRAME_NANOS)) {
            invalid = false;
          }
        }
      }
    }
    return invalid;
  }
  
  public long getDurationNanos()
  {
    // Adds the vsync delay to the total duration. For example, start 100 ms, end 105 ms and total
    // 16 ms give 21 ms, in nanoseconds.
    return this.endNanos + this.totalNanos - this.startNanos;
  }
  
  public long getStartNanos()
  {
    return this.startNanos;
  }
  
  public boolean isValid()
  {
    return this.valid;
  }
  
  public void setFrame(long start, long total, boolean isValid)
  {
    this.totalNanos = total;
    this.startNanos = start;
    // Setting end equal to start makes getDurationNanos return just the total.
    this.endNanos = start;
    this.valid = isValid;
  }
  
  public void update(FrameMetrics metrics)
  {
    // If a read throws, valid stays true and any field not yet read keeps its previous value.
    try
    {
      this.valid = true;
      this.startNanos = metrics.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP);
      this.endNanos = metrics.getMetric(FrameMetrics.VSYNC_TIMESTAMP);
      this.totalNanos = metrics.getMetric(FrameMetrics.TOTAL_DURATION);
    }
    catch (Throwable ignored) {}
  }
}
