/*
 * Holds one download's source URL, output path, expected MD5 and resume flag. It also holds the
 * size, byte count and completion state that the download code writes through DownloadTask.
 */
package com.unity3d.player;

public class DownloadFile {
    private boolean append;
    private boolean isCompleted;
    private long downloadedBytes;
    private long fileSize;
    private String url;
    private String outputPath;
    private String md5;

    public DownloadFile(String url, String outputPath, boolean allowResume, String expectedMd5) {
        this.url = url;
        this.outputPath = outputPath;
        // allowResume becomes append: an existing output file is hashed and extended instead of
        // rewritten.
        this.append = allowResume;
        this.md5 = expectedMd5;
        // Size starts at 0, so getProgress returns 0 until a size is set.
        this.fileSize = 0;
        this.downloadedBytes = 0;
        this.isCompleted = false;
    }

    public float getProgress() {
        if (fileSize == 0) {
            return 0;
        }
        
        // Ratio of bytes so far to size; for example, 512 of 2048 bytes gives 0.25.
        return (float) downloadedBytes / fileSize;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAppend() {
        return append;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean value) {
        isCompleted = value;
    }

    public void setDownloadedBytes(long value) {
        downloadedBytes = value;
    }

    public void setFileSize(long value) {
        fileSize = value;
    }
}
