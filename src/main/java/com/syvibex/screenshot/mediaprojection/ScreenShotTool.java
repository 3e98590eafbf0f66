package com.syvibex.screenshot.mediaprojection;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Singleton that owns the projection, the ImageReader and the VirtualDisplay; captures read the
 * latest frame on demand.
 */
public class ScreenShotTool {
  public final String tag = "UWA_AAR_ScreenShot";
  private Activity hostActivity;
  MediaProjection mediaProjection;
  VirtualDisplay virtualDisplay;
  int lastRotation;
  OrientationChangeCallback orientationChangeCallback;
  ImageReader imageReader;
  Display displayWindow;
  private ScreenShotFragment screenShotFragment;
  boolean isPaused;
  boolean isFragmentDestroying;
  boolean isImageAvailable;
  /**
   * Smallest short side in pixels when shortSideFactor is above 1.
   */
  final int minImageLength = 90;

  /**
   * 1 = PixelFormat.RGBA_8888; 2 = PixelFormat.RGBX_8888;
   * 3 = PixelFormat.RGB_888; 4 = PixelFormat.RGB_565;
   */
  int defaultImageFormat = PixelFormat.RGBA_8888;
  /**
   * The shortSideFactor when shortSideFactor lower or equal to 1
   *                        scale image with shortSideFactor
   * when shortSideFactor higher than 1
   *                        set the short side to shortSideFactor pixels (at least minImageLength)
   * when shortSideFactor is 0 or below
   *                        scale image with original screen size
   */
  float shortSideFactor;


  public ScreenShotTool() {}

  /**
   * The enum holder creates the single instance during class initialisation, which the JVM
   * performs once and thread-safely.
   */
  private static enum ScreenShotToolEnum {
    INSTANCE;

    private final ScreenShotTool instance;

    ScreenShotToolEnum() {
      instance = new ScreenShotTool();
    }

    private ScreenShotTool getInstance() {
      return instance;
    }
  }

  /**
   * get the Singleton instance that helps to operate inside this AAR
   * @return the Singleton instance of this ScreenShotTool
   */
  public static ScreenShotTool getInstance() {
    return ScreenShotToolEnum.INSTANCE.getInstance();
  }

  /**
   * Set up this Tool with current activity
   * @param activity current activity
   */
  public void setup(Activity activity, float shortSideFactor) {
    if (activity == null) {
      Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Null Host Activity");
      return;
    }
    // Reset so captureBitmap waits for a frame from the new reader.
    isImageAvailable = false;
    this.shortSideFactor = shortSideFactor;
    hostActivity = activity;
    displayWindow = hostActivity.getWindowManager().getDefaultDisplay();
    lastRotation = displayWindow.getRotation();

    // A fragment from an earlier setup is removed first, so only one fragment requests the
    // permission.
    if (screenShotFragment != null) {
      hostActivity.getFragmentManager().beginTransaction().remove(screenShotFragment).commit();
    }

    // create fragment that requests the screen capture permission
    screenShotFragment = new ScreenShotFragment();

    // Cleared so that stop() removes the new fragment, unless that fragment's own onDestroy has
    // already run.
    isFragmentDestroying = false;

    FragmentManager fragmentManager = hostActivity.getFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(screenShotFragment, "ScreenShotFragment");
    fragmentTransaction.commit();

    // create orientation change callback
    orientationChangeCallback = new OrientationChangeCallback(hostActivity);
    // Without an orientation sensor, rotation never rebuilds the display.
    if (orientationChangeCallback.canDetectOrientation()) {
      orientationChangeCallback.enable();
    }
  }

  /**
   * Requires setup() to have stored a host activity.
   */
  public void onPermissionGrantedFromFragment(Intent data) {
    Intent serviceIntent = new Intent(hostActivity.getApplicationContext(), ScreenShotService.class);
    serviceIntent.putExtra("data", data);
    Utils.doLog(tag, Log.DEBUG, "ScreenShotTool startService");
    hostActivity.startService(serviceIntent);
  }

  public void onMediaProjectionCreatedFromService(MediaProjection mediaProjection) {
    if (mediaProjection == null) {
      return;
    }

    this.mediaProjection = mediaProjection;
    // From Android 14 (target 34) createVirtualDisplay refuses a projection without a callback.
    mediaProjection.registerCallback(new MediaProjection.Callback() {}, null);
    createImageReaderAndVirtualDisplay();
  }

  public void onFragmentDestroy(ScreenShotFragment fragment) {
    // A fragment that a later setup has replaced no longer owns the tool, so its end stops nothing.
    if (fragment != screenShotFragment) {
      return;
    }
    // Set before stop() so that stop() skips removing a fragment that is already being destroyed.
    isFragmentDestroying = true;
    stop();
  }

  public void onPause() {
    Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onPause");
    isPaused = true;
  }

  public void onResume() {
    Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onResume");
    isPaused = false;
  }

  /**
   * Instance cleanup
   */
  public void stop() {
    Utils.doLog(tag, Log.DEBUG, "ScreenShotTool stop");
    // Captures return null until onResume clears this flag.
    isPaused = true;
    isImageAvailable = false;
    if (orientationChangeCallback != null) {
      orientationChangeCallback.disable();
      orientationChangeCallback = null;
    }
    if (virtualDisplay != null) {
      virtualDisplay.release();
      virtualDisplay = null;
    }
    if (imageReader != null) {
      imageReader.close();
      imageReader = null;
    }
    // Cleared so that a later size change or rotation waits for the projection of a new grant.
    if (mediaProjection != null) {
      mediaProjection.stop();
      mediaProjection = null;
    }
    if (hostActivity != null) {
      if (!isFragmentDestroying && screenShotFragment != null) {
        hostActivity.getFragmentManager().beginTransaction().remove(screenShotFragment).commit();
        isFragmentDestroying = false;
      }
      screenShotFragment = null;
      hostActivity.stopService(new Intent(hostActivity.getApplicationContext(), ScreenShotService.class));
      hostActivity = null;
    }
  }

  /**
   * Change the size of the image to create. A lower shortSideFactor results in a lower
   * resolution and size.
   *
   * Shortside Factor - 0 < x <= 1 will scale the resulting image (e.g. 0.3 = a third the size/resolution)
   * Shortside Factor - <= 0 use original size
   * Shortside Factor - > 1 will set the short side to x pixels (at least 90), the long side keeping the ratio.
   */
  public void changeSizeFactor(float shortSideFactor) {
    this.shortSideFactor = shortSideFactor;
    createImageReaderAndVirtualDisplay();
  }

  /**
   * Create a new image to capture and a virtual display to write to it.
   */
  @SuppressLint("WrongConstant")
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void createImageReaderAndVirtualDisplay() {

    // Before permission is granted, size changes and rotations only update state.
    if (mediaProjection == null) {
      return;
    }
    isImageAvailable = false;

    // The old display writes into the old reader's surface, so both are released before being
    // replaced.
    if (virtualDisplay != null) {
      virtualDisplay.release();
    }
    if (imageReader != null) {
      imageReader.close();
    }

    int SCREEN_WIDTH;
    int SCREEN_HEIGHT;
    int SCREEN_DENSITY;

    // Get the size of the screen / image.
    final DisplayMetrics metrics = new DisplayMetrics();
    displayWindow.getRealMetrics(metrics);
    // Records the rotation these sizes belong to, so the orientation listener rebuilds only on a
    // real change.
    lastRotation = displayWindow.getRotation();
    SCREEN_DENSITY = metrics.densityDpi;
    SCREEN_WIDTH = metrics.widthPixels;
    SCREEN_HEIGHT = metrics.heightPixels;

    if (shortSideFactor > 0) {
      if (shortSideFactor <= 1) {
        // For example, 1080x2340 with a factor of 0.5 becomes 540x1170.
        SCREEN_WIDTH = (int) (SCREEN_WIDTH * shortSideFactor);
        SCREEN_HEIGHT = (int) (SCREEN_HEIGHT * shortSideFactor);
      } else {
        if (shortSideFactor < minImageLength) {
          // This overwrites the field, so the clamp persists: a factor of 50 stays 90 afterwards.
          shortSideFactor = minImageLength;
        }
        int shortSide = (int) shortSideFactor;
        if (SCREEN_WIDTH < SCREEN_HEIGHT) {
          // Multiplying before dividing keeps integer precision: 1080x2340 with 720 gives
          // 2340*720/1080 = 1560, so the result is 720x1560.
          SCREEN_HEIGHT = SCREEN_HEIGHT * shortSide / SCREEN_WIDTH;
          SCREEN_WIDTH = shortSide;
        } else {
          SCREEN_WIDTH = SCREEN_WIDTH * shortSide / SCREEN_HEIGHT;
          SCREEN_HEIGHT = shortSide;
        }
      }
    }
    Utils.doLog(tag, Log.DEBUG,
            "ScreenShotTool Set Width:" + SCREEN_WIDTH + " Height:" + SCREEN_HEIGHT + " DPI:" + SCREEN_DENSITY);

    // start capture reader
    Utils.doLog(tag, Log.DEBUG, "ScreenShotTool init ImageReader");
    // Two buffered images let acquireLatestImage drop an older frame while a newer one is queued.
    imageReader = ImageReader.newInstance(SCREEN_WIDTH, SCREEN_HEIGHT, defaultImageFormat, 2);
    Handler mainHandler = new Handler(hostActivity.getApplicationContext().getMainLooper());
    imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
      @Override
      public void onImageAvailable(ImageReader reader) {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool ImageAvailableListener");
        // Only sets a flag; the frame itself is acquired in captureBitmap.
        isImageAvailable = true;
      }
    }, mainHandler);

    Utils.doLog(tag, Log.DEBUG, "ScreenShotTool init VirtualDisplay");
    virtualDisplay = mediaProjection.createVirtualDisplay("UWA_ScreenShot",
        SCREEN_WIDTH,
        SCREEN_HEIGHT,
        SCREEN_DENSITY,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
        imageReader.getSurface(),
        null,
        null);
  }
  /**
   * capture the screen into a bitmap.
   *
   * @return The bitmap or null if an error occurred.
   */
  public Bitmap captureBitmap() {
    if (isPaused) {
      Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Current activity is paused, ignore request!");
      return null;
    }
    if (!isImageAvailable) {
      Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Current image is unavailable!");
      return null;
    }

    Image image = null;
    try {
      Utils.doLog(tag, Log.DEBUG, "ScreenShotTool ImageAvailable");
      // acquire latest image (don't have to use the listener here, it was just to tick us on to that fact)
      image = imageReader.acquireLatestImage();
      int actualWidth = image.getWidth();
      int actualHeight = image.getHeight();
      Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Bitmap Width:" + actualWidth + " Height:" + actualHeight);
      Image.Plane[] planes = image.getPlanes();
      ByteBuffer buffer = planes[0].getBuffer();
      int pixelStride = planes[0].getPixelStride();
      int rowStride = planes[0].getRowStride();
      Utils.doLog(tag, Log.DEBUG, "ScreenShotTool PixelStride:" + pixelStride + " RowStride:" + rowStride);
      // Rows may be padded: width 1080, pixelStride 4 and rowStride 4352 give padding 32 and
      // bitmapWidth 1088, so the bitmap layout matches the buffer.
      int rowPadding = rowStride - pixelStride * actualWidth;
      int bitmapWidth = rowPadding / pixelStride + actualWidth;
      Utils.doLog(tag, Log.DEBUG, "ScreenShotTool RowPadding:" + rowPadding + " BitmapWidth:" + bitmapWidth);
      Bitmap bmp = Bitmap.createBitmap(bitmapWidth, actualHeight, Bitmap.Config.ARGB_8888);
      // The bitmap is ARGB_8888, so each 3-byte pixel gets an opaque alpha byte.
      if (defaultImageFormat == PixelFormat.RGB_888) { // expand to 4 bytes per pixel
        byte[] bgra = new byte[bitmapWidth * actualHeight * 4];
        int i = 0;
        while (buffer.remaining() >= 3) {
          bgra[i] = buffer.get();
          bgra[i + 1] = buffer.get();
          bgra[i + 2] = buffer.get();
          bgra[i + 3] = (byte) 0xff;
          i += 4;
        }
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(bgra));
      } else {
        bmp.copyPixelsFromBuffer(buffer);
      }

      // Closed after copying, since the buffer belongs to the image and the reader needs the slot
      // back.
      image.close();

      // Crops off the padding columns added for the stride.
      bmp = Bitmap.createBitmap(bmp, 0, 0, actualWidth, actualHeight);
      return bmp;
    } catch (Exception e) {
      isImageAvailable = false;
      e.printStackTrace();
      // The reader holds only two images, so one left open would stop the frames.
      if (image != null) {
        image.close();
      }
      // A format error mentioning 0x3 switches the reader to format 3 and rebuilds it; this call
      // still returns null, and later frames use the new format.
      if (e instanceof UnsupportedOperationException) {
        if (e.toString().contains("0x3")) {
          Utils.doLog(tag, Log.DEBUG, "ScreenShotTool Change Format to RGB888");
          defaultImageFormat = PixelFormat.RGB_888;
          createImageReaderAndVirtualDisplay();
        }
      }
    }
    return null;
  }

  /**
   * capture the screen and save to a file.
   *
   * @param path The path to write the captured image
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void captureAndSave(String path) {
    Bitmap bmp = captureBitmap();
    if (bmp != null) {
      try (FileOutputStream fos = new FileOutputStream(path)) {
        Utils.doLog(tag, Log.DEBUG, "FileSize:" + bmp.getByteCount() + " Save to " + path);
        // Always written as JPEG at quality 80, whatever extension the path has.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * capture the screen and save to a file in the applications external files dir in a jpeg
   * format.
   *
   * A unique filename is generated for the file.
   *
   */
  public void capture() {
    Utils.doLog(tag, Log.DEBUG, "ScreenShotTool capture");
    if (hostActivity == null) {
      return;
    }
    String path = hostActivity.getExternalFilesDir(null).getAbsolutePath();
    // The file name is the time in milliseconds, so two captures in the same millisecond write to
    // the same file.
    path += "/" + System.currentTimeMillis() + ".jpg";
    captureAndSave(path);
  }

  private class OrientationChangeCallback extends OrientationEventListener {
    public OrientationChangeCallback(Context context) {
      super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
      final int rotation = displayWindow.getRotation();
      // The listener fires on every small tilt; the display is rebuilt only when the display
      // rotation changes, because width and height swap.
      if (rotation != lastRotation) {
        Utils.doLog(tag, Log.DEBUG, "ScreenShotTool onOrientationChanged from " + lastRotation + " to " + rotation);
        createImageReaderAndVirtualDisplay();
      }
    }
  }
}
