/*
 * A foreground service that downloads the blocks registered in DownloadManager one block at a
 * time, fetching each block's files in parallel on a fixed thread pool. onStartCommand marks new
 * blocks as pending, and if nothing is running, getNext picks the first pending block.
 * startDownload then queues that block's unfinished files, and each downloadTask resumes or
 * restarts a file, throttles it and verifies its MD5. When a block completes, getNext moves on,
 * and the service stops itself once every known block is marked completed.
 */
package com.unity3d.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadService extends Service {
    private static final String CHANNEL_ID = "DownloadServiceChannel";
    private static final int NOTIFICATION_ID = 1;

    private ThreadPoolExecutor executorService;
    private DownloadManager downloadManager;
    /**
     * Maps block name to a completed flag and is shared by all worker threads; because put returns
     * the previous value, exactly one thread can claim a block's completion.
     */
    private ConcurrentHashMap<String, Boolean> blockCompletionStatus;

    private Bitmap appIcon;

    private String notifyName;
    private String notifyText;
    private String notifyTitle;
    
    private boolean areAllBlocksCompleted() {
        // Returns true on an empty map, so a fresh service counts as idle.
        for (Boolean isCompleted : blockCompletionStatus.values()) {
            if (!isCompleted) {
                return false;
            }
        }
        
        return true;
    }

    private Notification createNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(String.format(notifyTitle, ""))
            .setContentText(String.format(notifyText, 0))
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setLargeIcon(appIcon)
            .build();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                notifyName,
                NotificationManager.IMPORTANCE_LOW
            );

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void downloadTask(String blockName, DownloadFile file, DownloadBlock block) {
        DownloadTask task = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection connection = null;
        
        try {
            task = downloadManager.startTask(file);
            
            // getMd returns a reset digest, so hashing starts fresh for this attempt.
            MessageDigest md = task.getMd();
            File outputFile = new File(task.getOutputPath());
            
            long localFileSize = 0;
            // HEAD request for the remote size; it returns -1 when the server gives no length or
            // the request fails.
            long fileSize = getFileSize(task.getUrl());
            
            task.setFileSize(fileSize);

            byte[] buffer = task.getBuffer();
            boolean append = task.isAppend();

            // Hashes the bytes already on disk so the final digest covers the whole file, not just
            // the resumed part.
            if (append && outputFile.exists()) {
                inputStream = new FileInputStream(outputFile);
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    md.update(buffer, 0, bytesRead);
                    localFileSize += bytesRead;
                }
                
                inputStream.close();
            }

            // Equal sizes mean the local copy is taken as complete and no request is made, but the
            // MD5 check below still applies.
            if (localFileSize != fileSize) {
                URL url = new URL(task.getUrl());
                connection = (HttpURLConnection) url.openConnection();

                // Resumes only when the local file is shorter than the remote one; for example,
                // 4000 of 10000 bytes sends Range: bytes=4000- and appends the rest.
                if (append && localFileSize < fileSize) {
                    connection.setRequestProperty("Range", "bytes=" + localFileSize + "-");
                } else {
                    // Not a prefix of the remote file, or its size is unknown: start again from an empty file.
                    localFileSize = 0;
                    append = false;
                    md.reset();
                }

                connection.connect();

                inputStream = connection.getInputStream();
                // Opens in append mode only when resuming; otherwise the existing file is
                // truncated.
                outputStream = new FileOutputStream(outputFile, append);
                
                long startTime = System.currentTimeMillis(); 
                // Speed is measured only on bytes from this request, so bytes already on disk do
                // not count toward it.
                long startSize = localFileSize;
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    md.update(buffer, 0, bytesRead);
                    localFileSize += bytesRead;

                    task.setDownloadedBytes(localFileSize);
                    // Recomputes the block sum over all files, including those being written by
                    // other threads, before refreshing the notification.
                    block.updateProgress();
                    updateNotification(blockName, (int) (block.getProgress() * 100));

                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = currentTime - startTime;
                    
                    // Throttle to this file's share of the maximum speed
                    if (elapsedTime > 0) {
                        double downloadedKB = (double) (localFileSize - startSize) / 1024;
                        double elapsedSeconds = elapsedTime / 1000.0;
                        double downloadSpeedKBPS = downloadedKB / elapsedSeconds;
                        
                        // Uses integer division: 300 KB over 5 parallel downloads leaves 60 KB/s
                        // per file, and a result of 0 turns throttling off.
                        int singleFileMaxSpeedKB = downloadManager.getMaxSpeedKB() / 
                            downloadManager.getMaxParallelDownloads();
                        
                        if (singleFileMaxSpeedKB > 0 && downloadSpeedKBPS > singleFileMaxSpeedKB) {
                            // Sleeps until the transfer has taken as long as the cap allows: 120
                            // KB at 60 KB/s needs 2000 ms, so after 1500 ms it sleeps 500 ms.
                            double requiredMs = (downloadedKB / singleFileMaxSpeedKB) * 1000.0;
                            long sleepTime = (long) (requiredMs - elapsedTime);

                            if (sleepTime > 0) {
                                Thread.sleep(sleepTime);
                            }
                        }
                    }
                }

                inputStream.close();
                outputStream.close();
                connection.disconnect();
            } else {
                // Nothing was fetched, but the byte count still has to be filled in because
                // startTask reset it to 0.
                task.setDownloadedBytes(localFileSize);
            }

            if (task.validateMd5()) {
                task.setCompleted(true);
            } else {
                Log.e("DownloadService", String.format("MD5 verification failed: %s", task.getOutputPath()));
                // Resets the byte count and removes the file, so the retry queued next starts from
                // byte zero.
                task.setDownloadedBytes(0);
                task.setCompleted(false);

                outputFile.delete();

                // The retry runs as a new pool job, so this thread finishes and returns its task
                // to the pool.
                executorService.execute(() -> downloadTask(blockName, file, block));
            }

            // Update progress before checking completion
            block.updateProgress();
            updateNotification(blockName, (int) (block.getProgress() * 100));

            // Only the thread that marks the block completed starts the next one
            if (block.isCompleted() && !Boolean.TRUE.equals(blockCompletionStatus.put(blockName, true))) {
                getNext();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Fetch the file again, as after a failed MD5 check
            if (!file.isCompleted() && !executorService.isShutdown()) {
                executorService.execute(() -> downloadTask(blockName, file, block));
            }
        } finally {
            if (task != null) {
                // Returns the task to the manager's pool on every path, whether the download
                // succeeded or failed.
                downloadManager.stopTask(task);
            }

            // Close what a failure left open
            try {
                // Also runs after a normal finish; closing a stream that is already closed has no
                // effect.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressLint("NewApi")
    private long getFileSize(String url) {
        long result = -1; 
        
        try {
            URL fileUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
            
            connection.setRequestMethod("HEAD");
            connection.connect();
            
            result = connection.getContentLengthLong();
            
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    // Start the first block that is not completed yet
    private void getNext() {
        // Follows DownloadManager's insertion order, so blocks download in the order they were
        // added.
        for (String block : downloadManager.getBlocks()) {
            if (!Boolean.TRUE.equals(blockCompletionStatus.get(block))) {
                Log.d("DownloadService", "getNext: " + block);
                // Starts only one block per call; the next one is started when this one finishes.
                startDownload(block);
                break;
            }
        }

        // Runs after the scan, so a call that finds nothing pending ends the service.
        if (areAllBlocksCompleted()) {
            stopSelf();
        }
    }

    // Start download specific block
    private void startDownload(String blockName) {
        DownloadBlock block = downloadManager.getBlock(blockName);
        List<DownloadFile> files = block.getFiles();
        
        Log.d("DownloadService", String.format("startDownload: %s, %d", blockName, files.size()));

        for (DownloadFile file : files) {
            // Files already marked completed get no job, so a block that is started again fetches
            // only what is left.
            if (file.isCompleted()) {
                continue;
            }

            executorService.execute(() -> downloadTask(blockName, file, block));
        }

        // A block whose files were all complete gets no jobs at all, so it must be claimed here or
        // getNext would never run for it.
        if (block.isCompleted() && !Boolean.TRUE.equals(blockCompletionStatus.put(blockName, true))) {
            getNext();
        }
    }

    private void updateNotification(String blockName, int progress) {
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(String.format(notifyTitle, blockName))
            .setContentText(String.format(notifyText, progress))
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setLargeIcon(appIcon)
            .setProgress(100, progress, false)
            .build();

        // Calling startForeground again with the same id replaces the notification being shown.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        downloadManager = DownloadManager.getInstance(this);
        // The pool size is fixed when the service is created; changing maxParallelDownloads later
        // only changes the per-file speed cap.
        executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(downloadManager.getMaxParallelDownloads());
        blockCompletionStatus = new ConcurrentHashMap<>();
        
        notifyName = downloadManager.getNotifyName();
        notifyTitle = downloadManager.getNotifyTitle();
        notifyText = downloadManager.getNotifyText();
        appIcon = downloadManager.getAppIcon();

        createNotificationChannel();
        Notification notification = createNotification();

        // This must run soon after startForegroundService on Android O and later, or the system
        // stops the app.
        startForeground(NOTIFICATION_ID, notification);
        Log.d("DownloadService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); 
        // Interrupts worker threads: a throttling sleep then throws, and the catch block sees the
        // pool shut down and queues no retry.
        executorService.shutdownNow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownloadService", "onStartCommand: " + startId);

        if (intent != null) {
            // Blocks still downloading go on; a start only adds the new blocks
            boolean running = !areAllBlocksCompleted();

            for (String block : downloadManager.getBlocks()) {
                // putIfAbsent keeps the state of blocks already known, so a repeated start does
                // not reset finished blocks.
                blockCompletionStatus.putIfAbsent(block, false);
            }
            
            if (!running) {
                getNext();
            }
        }

        // With START_STICKY the system may restart a killed service with a null intent, which the
        // check above ignores.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only ever started.
        return null;
    }
}
