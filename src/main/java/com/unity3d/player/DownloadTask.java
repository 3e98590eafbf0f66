/*
 * Reusable worker state for one file at a time: a read buffer and an MD5 digest kept across uses,
 * while every other getter and setter passes straight through to the attached DownloadFile. getMd
 * resets the digest for each attempt and validateMd5 finishes it, so all digest updates must
 * happen between those two calls.
 */
package com.unity3d.player;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloadTask {
    private DownloadFile file;

    private MessageDigest md;
    private final StringBuilder builder = new StringBuilder();
    /**
     * An 8 KB buffer shared by local hashing and network reads within a single download.
     */
    private final byte[] buffer = new byte[8192];

    /**
     * Package-private constructor; DownloadManager.startTask creates these objects.
     */
    DownloadTask() { }

    public MessageDigest getMd() throws NoSuchAlgorithmException {
        if (md == null) {
            md = MessageDigest.getInstance("MD5");
        } else {
            md.reset();
        }
        
        return md;
    }

    public boolean validateMd5() {
        String expectedMd5 = file.getMd5();
        // With no expected hash, the file is accepted without a check.
        if (expectedMd5 == null || expectedMd5.isEmpty()) {
            return true;
        }

        if (md == null) {
            return false;
        }

        builder.setLength(0);
        
        // digest() completes the hash and resets the digest, giving 16 bytes that are written as
        // 32 lowercase hex digits.
        for (byte b : md.digest()) {
            builder.append(String.format("%02x", b));
        }
        
        String actualMd5 = builder.toString();
        // The comparison is case-sensitive, so an expected hash written in uppercase never
        // matches.
        return actualMd5.equals(expectedMd5);
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public long getDownloadedBytes() {
        return file.getDownloadedBytes();
    }

    public long getFileSize() {
        return file.getFileSize();
    }

    public String getMd5() {
        return file.getMd5();
    }

    public String getOutputPath() {
        return file.getOutputPath();
    }

    public float getProgress() {
        return file.getProgress();
    }

    public String getUrl() {
        return file.getUrl();
    }

    public boolean isAppend() {
        return file.isAppend();
    }

    public boolean isCompleted() {
        return file.isCompleted();
    }

    public void setCompleted(boolean value) {
        file.setCompleted(value);
    }

    public void setDownloadedBytes(long value) {
        file.setDownloadedBytes(value);
    }

    public void setFile(DownloadFile value) {
        file = value;
    }

    public void setFileSize(long value) {
        file.setFileSize(value);
    }
}
