/*
 * Groups DownloadFile entries and reports their combined progress against a total size that
 * callers set. updateProgress must run to refresh the downloaded sum before getProgress or
 * isCompleted can see new bytes.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class DownloadBlock {
    private List<DownloadFile> files = new ArrayList<>();
    private long totalSize = 0;
    private long totalDownloaded = 0;

    public void addFile(DownloadFile file) {
        files.add(file);
    }

    public float getProgress() {
        if (totalSize == 0) {
            return 0;
        }
        
        // For example, 750 of 1000 bytes gives 0.75; the float cast keeps integer division from
        // yielding 0.
        return (float) totalDownloaded / totalSize;
    }

    public void updateProgress() {
        long newDownloadedBytes = 0;
        
        for (DownloadFile file : files) {
            newDownloadedBytes += file.getDownloadedBytes();
        }

        totalDownloaded = newDownloadedBytes;
    }

    public boolean isCompleted() {
        // With totalSize still at zero, progress is 0, so the block is never completed.
        if (getProgress() < 1) {
            return false;
        }
        
        for (DownloadFile file : files) {
            if (!file.isCompleted()) {
                return false;
            }
        }
        
        return true;
    }

    public List<DownloadFile> getFiles() {
        return files;
    }

    public long getTotalDownloaded() {
        return totalDownloaded;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long value) {
        totalSize = value;
    }
}
