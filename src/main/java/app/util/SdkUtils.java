/*
 * Static helpers shared by the login pages. They check whether a package is installed, test for
 * and create files under a root folder, and draw or capture account images into the gallery. They
 * also load cached icon bitmaps from the app's files directory, measure the screen, convert
 * between dp and px, and show a CustomToast or ToastDialog. File helpers fall back to
 * ServerConfig.rootPath plus "/sjsdk/" when given an empty directory. showToast and
 * showMessageDialog post through runOnUiThread, so callers such as AutoLoginPage's login callbacks
 * may call them from any thread.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.login.CustomToast;
import app.login.ToastDialog;
import app.login.db.UserStore;

public class SdkUtils {

	// 查询本地是否安装了对应包名的应用
	public static boolean isAppInstalled(Activity activity, String packageName) {
		Log.i("kxd","检测本地有没有安装  packageName=="+packageName);
		PackageManager packageManager = activity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			if (packageInfo != null) {
				Log.d("kxd", "App is installed");
				return true;
			} else {
				Log.d("kxd", "App is not installed");
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("kxd", "Error checking app installation status");
			return false;
		}
	}

	/**
	 * dir must be non-null. An empty dir selects the default folder; otherwise dir is prefixed as
	 * is, so it needs a trailing separator: dir "/a/b" with file "x" checks "/a/bx".
	 */
	public static boolean fileExists(Context context, String dir, String fileName) {
    	String sdcardPath = "";
    	if (dir.equals("")) {
    		sdcardPath += ServerConfig.rootPath + "/sjsdk/";
    	}else {
    		sdcardPath = dir;
    	}
    	File file = new File(sdcardPath + fileName);
    	if (!file.exists()) {
    		return false;
    	}
    	return true;
    }

    /**
     * Returns true at once if the file is present. Otherwise it creates the file only when the
     * name matches a stored user or tourist, then checks again, so a failed create still gives
     * false.
     */
    public static boolean ensureFileExists(Context context, String fn) {
        if(SdkUtils.fileExists(context, "", fn)) return true;

        if(UserStore.getInstance().queryUser(fn) == null && UserStore.getInstance().queryTourist(fn) == null) {
            return false;
        }
        SdkUtils.createFile(context, "", fn);
        return SdkUtils.fileExists(context, "", fn);
    }

	/**
	 * Uses the same path rules as fileExists. An IOException, for example when the parent folder
	 * is missing, is printed and swallowed, so callers must re-check with fileExists, as
	 * ensureFileExists does.
	 */
	public static void createFile(Context context, String dir, String fn) {
    	String sdcardPath = "";
    	if (dir.equals("")) {
    		sdcardPath += ServerConfig.rootPath + "/sjsdk/";
    	}else {
    		sdcardPath = dir;
    	}
    	File mFile = new File(sdcardPath + fn);
    	if (!mFile.exists()) {
    		try {
				mFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
	
	/**
	 * Draws a 400×400 white image with a heading at y 50 in 50 px text and the name and password
	 * at y 150 and 250 in 25 px text. It saves the image as PNG under the root path, adds it to
	 * the gallery, requests a media scan and shows a bottom toast. If saving fails it returns
	 * before the gallery steps, and no toast is shown.
	 */
	public static void saveAccountScreenshot(Activity activity,String name,String password,String label) {
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(50);
		canvas.drawColor(Color.WHITE);
		canvas.drawText("快速游戏账号", 50, 50, paint);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(20);
		paint.setTextSize(25);
		canvas.drawText("账号：" + name, 10, 150, paint);
		canvas.drawText("密码：" + password, 10, 250, paint);
		// The timestamp resolves only to seconds, so two saves with the same label in the same
		// second produce the same name, and the second overwrites the first.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date(System.currentTimeMillis()));
		String imgPath = "sjhy_" + label + "_" + time + ".png";
		String savePath = ServerConfig.rootPath + "/" + imgPath;
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(savePath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		File file = new File(savePath);
		// 其次把文件插入到系统图库
		try {
			// A failure to insert is only printed; the scan broadcast and the toast still follow.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), imgPath, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		Uri uri = Uri.fromFile(file);
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		activity.runOnUiThread(new Runnable() {
			public void run() {
				SdkUtils.showToast(activity, "账号信息截图已保存到相册中，账号丢失可以查看截图找回，请妥善保管!\n为了您的账号安全，请前往个人中心绑定手机和邮箱！", 3);
			}
		});
	}

	/**
	 * Returns null when the cached file is absent. AppConfig's activity must already be set,
	 * because the path is built from its files directory.
	 */
	public static Bitmap getLandscapeLogo() {
		String filePath = AppConfig.getInstance().activity.getFilesDir() + "/sjsdk/logo_landscape.png";
		File f = new File(filePath);
		if(f.exists()) {
			return BitmapFactory.decodeFile(filePath);
		}
		return null;
	}

	public static Bitmap getFloatNormalIcon() {
		String filePath = AppConfig.getInstance().activity.getFilesDir() + "/sjsdk/float_normal.png";
		File f = new File(filePath);
		if(f.exists()) {
			return BitmapFactory.decodeFile(filePath);
		}
		return null;
	}

	/**
	 * If no window service is returned, the metrics stay at their zero defaults and 0 is returned;
	 * getScreenWidth behaves the same way.
	 */
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static int getScreenWidth(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static Bitmap getPortraitLogo() {
		String filePath = AppConfig.getInstance().activity.getFilesDir() + "/sjsdk/logo_portrait.png";
		File f = new File(filePath);
		if(f.exists()) {
			return BitmapFactory.decodeFile(filePath);
		}
		return null;
	}
	
	public static Bitmap getFloatUnbindIcon() {
		String filePath = AppConfig.getInstance().activity.getFilesDir() + "/sjsdk/float_unbind.png";
		File f = new File(filePath);
		if(f.exists()) {
			return BitmapFactory.decodeFile(filePath);
		}
		return null;
	}
	
	/**
	 * Draws the view whose id name is screenId into a bitmap the size of the whole display, so a
	 * view smaller than the screen leaves the rest transparent. The PNG uses the same naming as
	 * saveAccountScreenshot. The dialog, with seconds 2 and position 2, is shown before the
	 * gallery steps, and an open failure returns before anything is shown.
	 */
	public static void captureViewToAlbum(Activity activity, String label, String messageText, String screenId) {
		// 获取屏幕尺寸，即截屏尺寸
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = windowManager.getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int height = windowManager.getDefaultDisplay().getHeight();

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String time = format.format(new Date(System.currentTimeMillis()));
		String imgPath = "sjhy_" + label + "_" + time + ".png";
		String savePath = ServerConfig.rootPath + "/" + imgPath;
		
		// 获取指定Activity的截屏，保存到png文件
		View view = activity.findViewById(activity.getResources().getIdentifier(screenId, "id", activity.getPackageName()));
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bmp);
		view.draw(canvas);
		File file = new File(savePath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String message = label + "成功！账号信息截图已保存到相册中，账号丢失可以查看截图找回，请妥善保管!\n为了您的账号安全，请前往个人中心绑定手机和邮箱！";
		SdkUtils.showMessageDialog(activity, message, 2, 2);

		// 其次把文件插入到系统图库
		try {
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), imgPath, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		Uri uri = Uri.fromFile(file);
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}

	/**
	 * A null or empty pattern falls back to a full date-time pattern. Each call builds its own
	 * SimpleDateFormat, so no formatter is shared between threads.
	 */
	public static String formatTime(long time, String format) {
		if(format == null || format.isEmpty()) format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	/**
	 * Decodes the resource at full size and then scales it to exactly width×height with filtering,
	 * ignoring the aspect ratio.
	 */
	public static Drawable createScaledDrawable(Context context, int resId, int width, int height) {
		Resources res = context.getResources();
		Bitmap originalBitmap = BitmapFactory.decodeResource(res, resId);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
		return new BitmapDrawable(res, scaledBitmap);
	}

	/**
	 * Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
	 * pxToDp rounds the same way, so 28 px at 2.75 gives about 10.18 + 0.5, truncated to 10 dp.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * Builds a new CustomToast on the application context for each call; gravity takes
	 * CustomToast's position codes 1 to 3.
	 */
	public static void showToast(Activity activity, String msg, int gravity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new CustomToast(activity.getApplicationContext()).showMessage(msg,gravity);
			}
		});
	}

	public static void showMessageDialog(Activity activity, String msg, int seconds, int position) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new ToastDialog(activity, msg, seconds, position,true).show();
			}
		});
	}
}
