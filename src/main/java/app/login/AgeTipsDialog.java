/*
 * Shows a non-cancelable floating dialog that holds an image downloaded in the background, placed
 * at a fraction of the screen size. Tapping the image starts the container activity with function
 * code 11 and the fit URL, which AgeFitPage then loads. The constructor only stores its arguments,
 * and onCreate builds the view, starts the download and positions the window. The download thread
 * reports back only through imageHandler: message 1 carries the decoded bitmap, while 2 and 3 mark
 * a non-OK response or an I/O error and change nothing on screen.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.huanyu.views.activitys.ContainerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.login.db.ClickGuard;

public class AgeTipsDialog extends Dialog {
	// UI
	private View dialogView;

	private ImageView imageView;

	private Activity activity;
	// 悬浮窗视图参数
	private WindowManager.LayoutParams windowParams;
	// Application窗口Size
	private Point windowSize = new Point();
	private String imageUrl;
	private String fitUrl;
	/**
	 * Fractions of the display width and height that become the window's top-left offset in
	 * onCreate.
	 */
	private Double xRatio,yRatio;


	public AgeTipsDialog(Activity activity,String imageUrl,String fitUrl, Double xRatio, Double yRatio){
		// The dialog theme is looked up as a style by name in the host package.
		super(activity, activity.getResources().getIdentifier("HYGame_AgeTips_Dialog", "style",activity.getPackageName()));
		this.activity = activity;
		this.imageUrl = imageUrl;
		this.fitUrl = fitUrl;
		this.xRatio = xRatio;
		this.yRatio = yRatio;
	}

	/**
	 * Bound to the looper of the thread that constructs the dialog, normally the main thread, so
	 * setImageBitmap runs where views may be touched even though the bitmap is decoded on a worker
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	/**
	 * Fetches the image with a GET request and a 10-second connect timeout, and decodes only a 200
	 * response. onCreate calls this after imageView is found, so message 1 always finds a view to
	 * update.
	 */
	public void loadImage(final String imageUrl) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(imageUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = conn.getInputStream();
						// decodeStream returns null for data it cannot decode, and that null is
						// still sent as message 1.
						Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
						Message message = Message.obtain();
						message.obj = bitmap;
						message.what = 1;
						imageHandler.sendMessage(message);
						inputStream.close();
					} else {
						imageHandler.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					e.printStackTrace();
					imageHandler.sendEmptyMessage(3);
				} finally {
					// The connection is released in finally, so this happens after success, a
					// non-OK code or an exception alike.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the navigation and status bars for the dialog's own window, not the activity's.
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		dialogView = LayoutInflater.from(activity).inflate(
				activity.getResources().getIdentifier("huanyu_age_tips_dialog", "layout", activity.getPackageName()),
				null);
		setContentView(dialogView);
		Log.d("kxd", "jh_image_url = " + imageUrl);
		imageView = findViewById(activity.getResources().getIdentifier("huanyu_age_tips_iv", "id", activity.getPackageName()));
		loadImage(imageUrl);
		ClickGuard.setSafeClickListener(imageView, new Runnable() {
			@Override
			public void run() {
				Intent toIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("FUNCTION_CODE", 11);
				bundle.putString("HUANYU_AGE_FIT_URL",fitUrl);
				toIntent.putExtras(bundle);
				toIntent.setClass(activity, ContainerActivity.class);
				activity.startActivity(toIntent);
				activity.overridePendingTransition(0, 0);
			}
		});
		// Back presses and outside touches will not dismiss the dialog, so only code can close it.
		this.setCancelable(false);
		// 窗口Size初始化
		Window window = this.getWindow();
		this.windowParams = window.getAttributes();
		windowParams.format = PixelFormat.RGBA_8888;
		// Plain assignment replaces any flags the theme had set. NOT_FOCUSABLE keeps key input
		// with the window behind, and NOT_TOUCH_MODAL passes touches outside the dialog to that
		// window.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// With LEFT|TOP gravity, x and y below are pixel offsets from the top-left corner.
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		WindowManager wm = window.getWindowManager();
		Display display = wm.getDefaultDisplay();
		windowSize.x = display.getWidth();
		windowSize.y = display.getHeight();
		Log.d("kxd", "windowSize.x = " + windowSize.x);
		Log.d("kxd", "windowSize.y = " + windowSize.y);
		// For example, a 1080×1920 display with ratios 0.1 and 0.2 gives posX 108.0 and posY
		// 384.0. The int casts then truncate any fraction.
		double posX = windowSize.x *xRatio;
		double posY = windowSize.y *yRatio;
		windowParams.x = (int) posX;
		windowParams.y = (int) posY;
		window.setAttributes(windowParams);
	}

}
