/*
 * Keeps the process-wide download setup: named blocks in insertion order, speed and parallelism
 * limits, notification texts and the app icon, all read by DownloadService. Callers add blocks and
 * then call startDownload to launch the service. The service borrows DownloadTask objects through
 * startTask and returns them through stopTask, which queues them for reuse.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadManager {
    private static DownloadManager instance;

    private Context context;
    /**
     * Pool of idle DownloadTask objects; it is a concurrent queue because worker threads take and
     * return tasks at the same time.
     */
    private Queue<DownloadTask> taskQueue;
    private Map<String, DownloadBlock> downloadBlocks;
    /**
     * Block names in the order they were added, which is the order the service downloads them; the
     * map alone would not keep that order.
     */
    private List<String> blockList;
    private Intent intent;
    private Bitmap appIcon;
    /**
     * The service sizes its thread pool from this value when it is created, and the per-file speed
     * cap is maxSpeedKB divided by it, for example 300 / 5 = 60 KB/s.
     */
    private int maxParallelDownloads = 5;
    private int maxSpeedKB = 300;
    private String notifyName = "Download Service Channel";
    /**
     * The title takes the block name through %s and the text takes an integer percent through %d;
     * %% prints a literal percent sign.
     */
    private String notifyTitle = "Downloading: %s";
    private String notifyText = "Progress: %d%%";
    
    private DownloadManager(Context context) {
        this.context = context;
        this.downloadBlocks = new HashMap<>();
        this.blockList = new ArrayList<>();
        this.taskQueue = new ConcurrentLinkedQueue<>();

        try {
            // Looks up this package's own icon so the notification can show it as its large icon.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            Drawable icon = context.getPackageManager().getApplicationIcon(applicationInfo);

            if (icon instanceof BitmapDrawable) {
                this.appIcon = ((BitmapDrawable) icon).getBitmap();
            } else {
                // An adaptive or vector icon: draw it into a bitmap of its own size
                this.appIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                // The bitmap has the icon's intrinsic size, so bounds that match it render the
                // whole drawable.
                icon.setBounds(0, 0, appIcon.getWidth(), appIcon.getHeight());
                icon.draw(new Canvas(appIcon));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure appIcon stays null and is handed to the service that way.
            e.printStackTrace();
        }
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            // Only the Context from the first call is kept; later arguments are ignored.
            instance = new DownloadManager(context);
        }
        
        return instance;
    }

    public void addBlock(String blockName, DownloadBlock block) {
        downloadBlocks.put(blockName, block);
        // A name added twice replaces its map entry but appears twice in the list.
        blockList.add(blockName);
        Log.d("DownloadManager", "addBlock: " + blockName);
    }

    public void clearBlocks() {
        downloadBlocks.clear();
        blockList.clear();
        Log.d("DownloadManager", "clearBlocks");
    }

    public float getBlockProgress(String blockName) {
        DownloadBlock block = downloadBlocks.get(blockName);
        // -1 signals an unknown block name, which is distinct from a real progress of 0.
        float progress = -1f;
        
        if (block != null) {
            progress = block.getProgress();
        }
        
        return progress;        
    }

    public long getBlockTotalDownloaded(String blockName) {
        DownloadBlock block = downloadBlocks.get(blockName);
        long totalDownloaded = -1L;
        
        if (block != null) {
            totalDownloaded = block.getTotalDownloaded();
        }
        
        return totalDownloaded;
    }

    public long getBlockTotalSize(String blockName) {
        DownloadBlock block = downloadBlocks.get(blockName);
        long totalSize = -1L;
        
        if (block != null) {
            totalSize = block.getTotalSize();
        }
        
        return totalSize;
    }

    public void startDownload() {
        intent = new Intent(context, DownloadService.class);
        intent.setPackage("com.unity3d.player");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a background start has to go through startForegroundService, and the
            // service then calls startForeground in onCreate.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        
        Log.d("DownloadManager", "startDownload");
    }

    public DownloadTask startTask(DownloadFile file) {
        // Reuses an idle task when one is queued, so its buffer and digest object are not
        // allocated again.
        DownloadTask task = taskQueue.poll();
        
        if (task == null) {
            task = new DownloadTask();
        }

        task.setFile(file);
        // Resets the file's byte count, because the task writes straight through to the
        // DownloadFile.
        task.setDownloadedBytes(0);

        return task;
    }

    public void stopDownload() {
        if (intent != null) {
            context.stopService(intent);
        }

        Log.d("DownloadManager", "stopDownload");
    }

    public void stopTask(DownloadTask task) {
        // Detaches the file before pooling, so a reused task holds no stale reference.
        task.setFile(null);
        taskQueue.add(task);
    }

    // Getters

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public DownloadBlock getBlock(String blockName) {
        return downloadBlocks.get(blockName);
    }

    public List<String> getBlocks() {
        return blockList;
    }

    public int getMaxParallelDownloads() {
        return maxParallelDownloads;
    }

    public int getMaxSpeedKB() {
        return maxSpeedKB;
    }

    public String getNotifyName() {
        return notifyName;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    // Setters

    public void setMaxParallelDownloads(int value) {
        maxParallelDownloads = value;
    }

    public void setMaxSpeedKB(int value) {
        maxSpeedKB = value;
    }

    public void setNotifyName(String value) {
        notifyName = value;
    }

    public void setNotifyText(String value) {
        notifyText = value;
    }

    public void setNotifyTitle(String value) {
        notifyTitle = value;
    }
}
