/*
 * Runs as a foreground service that turns the consent Intent into a MediaProjection for
 * ScreenShotTool. It reads the Intent stored under "data" and posts a low-importance notification,
 * creating a channel first on Android O and later. Only then does it build the projection with
 * RESULT_OK and pass it to the tool. Nothing binds to it, and the system does not restart it after
 * killing it.
 */
package com.syvibex.screenshot.mediaprojection;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class ScreenShotService extends Service {
  private final String tag = "UWA_AAR_ScreenShot";

  public ScreenShotService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Utils.doLog(tag, Log.DEBUG, "ScreenShotService onDestroy");
  }

  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    Utils.doLog(tag, Log.DEBUG, "ScreenShotService onStartCommand");
    int version = Build.VERSION.SDK_INT;
    // A start without the "data" extra only logs, with no notification or projection.
    if (intent.hasExtra("data")) {
      Notification.Builder notificationBuilder;
      if (version >= Build.VERSION_CODES.O) {
        String CHANNEL_ID = "uwa";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "UWA_SCREENSHOT",
                NotificationManager.IMPORTANCE_LOW);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

        notificationBuilder = new Notification.Builder(this, CHANNEL_ID);
      } else {
        notificationBuilder = new Notification.Builder(this);
      }
      notificationBuilder.setSmallIcon(android.R.drawable.ic_notification_overlay);

      // Foreground state is entered before getMediaProjection, because newer platforms require it
      // for a projection obtained in a service.
      startForeground(1, notificationBuilder.build());


      Intent data = intent.getParcelableExtra("data");
      // RESULT_OK matches the only result code for which the fragment forwards the Intent.
      MediaProjection mediaProjection = ((MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, data);
      ScreenShotTool.getInstance().onMediaProjectionCreatedFromService(mediaProjection);
    }
    // The projection depends on a one-time consent Intent, so a restart with no pending intent
    // would have nothing to use.
    return Service.START_NOT_STICKY;
  }
}
