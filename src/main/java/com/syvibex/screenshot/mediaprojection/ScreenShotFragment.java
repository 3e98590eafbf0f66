/*
 * Requests screen-capture consent from a headless fragment and passes the grant and lifecycle
 * events to the ScreenShotTool singleton. Once the host activity is created, it opens the system
 * consent dialog. An OK result for request code 5050 hands the returned Intent to the tool, which
 * then starts the service. Pause, resume and destroy are forwarded so that captures are refused
 * while paused and the tool can release everything when its current fragment ends.
 */
package com.syvibex.screenshot.mediaprojection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;

/**
 * This is a Fragment which requests the screen capture permission and forwards the result
 * to ScreenShotTool.
 */
public class ScreenShotFragment extends Fragment {
  public static final int permissionRequestCode = 5050;
  public static final String tag = "UWA_AAR_ScreenShot";

  private Activity activity;

  public ScreenShotFragment() {
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The activity is stored in onAttach, which runs before onActivityCreated; if it is still
    // null, no consent dialog is shown.
    if (activity != null) {
      MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(
          Context.MEDIA_PROJECTION_SERVICE);
      if (mediaProjectionManager != null) {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment startActivityForResult");
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(),
            permissionRequestCode);
      }
    }
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onActivityResult");
    // A denied or cancelled dialog returns another result code, so nothing is forwarded and the
    // tool never gets a projection.
    if (requestCode == permissionRequestCode && resultCode == Activity.RESULT_OK) {
      ScreenShotTool.getInstance().onPermissionGrantedFromFragment(data);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast holds because the tool adds this fragment through an activity's FragmentManager.
    this.activity = (Activity)context;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onDestroy");
    ScreenShotTool.getInstance().onFragmentDestroy(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    ScreenShotTool.getInstance().onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    ScreenShotTool.getInstance().onResume();
  }

  @Override
  public void onStop() {
    super.onStop();
    Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onStop");
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = activity;
  }
}
