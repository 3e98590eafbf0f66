/*
 * Gathers the SDK's settings from several sources: manifest meta-data for the app id, secret and
 * login key, the package's version name, a channel string read through ChannelReaderUtil, and two
 * switches read from asset XML files through XmlConfigReader. Every method is static and keeps no
 * state, so each call queries the system again. Lookup failures never escape these methods;
 * depending on the method they fall back to an empty string, a marker string, null, "0" or false.
 */
package app.login.db;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sjjh.vasdolly.helper.ChannelReaderUtil;

public class AppConfig {

	/**
	 * 获取游戏appid
	 */
	public static String getAppId(Activity context) {
		// Returns "" when the meta-data key is missing and a fixed marker string when the package
		// lookup fails, so callers can tell the two cases apart.
		String appId = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Meta-data values keep their parsed type, so a numeric value arrives as a number and
			// String.valueOf turns it back into its decimal text.
			Object property = applicationInfo!= null && applicationInfo.metaData != null ? applicationInfo.metaData.get("GGOD_APPID"):null;
			if (property == null) {
				return appId;
			} else {
				appId = String.valueOf(property);
				return appId;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "appid_exception";
		}
	}

	/**
	 * 获取游戏appsecret
	 */
	public static String getAppSecret(Activity mainContext)
	{
		String appsecret="";
		PackageManager pm = mainContext.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(mainContext.getPackageName(), PackageManager.GET_META_DATA);
			Object _appsecret = appInfo!= null && appInfo.metaData != null ? appInfo.metaData.get("GGOD_APPSECRET"):null;
			if (_appsecret == null) {
				return appsecret;
			} else {
				appsecret = String.valueOf(_appsecret);
				return appsecret;
			}	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "appsecret_exception";
		}
	}
	
	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		// Stays null if the package cannot be found, so callers must handle a null version.
		String versionName = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getLoginKey(Activity activity) {
		String loginKey = "";
		PackageManager packageManager = activity.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA);
			Object property = applicationInfo!= null && applicationInfo.metaData != null ? applicationInfo.metaData.get("GGOD_PNS_LOGIN_KEY"):null;
			if (property == null) {
				return loginKey;
			} else {
				loginKey = String.valueOf(property);
				return loginKey;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "yysloginkey_exception";
		}
	}
	
	public static String getChannel(Activity activity) {
		String channel = ChannelReaderUtil.getChannel(activity, -2012129796);
		// Null, empty and the literal text "null" all collapse to the default channel "0".
		if (channel == null || channel.equals("") || channel.equals("null")) {
			channel = "0";
		}
		return channel;
	}
	
	public static boolean isYunPayOpen(Activity activity) {
		String is_open = XmlConfigReader.readXmlValue(activity, "channel_config.xml", "Yun_Pay_Open");
		// Only the exact lowercase text "true" turns this on; a missing file or tag gives null and
		// so false.
		return (is_open != null && is_open.equals("true"));
	}
	
	public static boolean isLandscape(Activity activity) {
		String landscape = XmlConfigReader.readXmlValue(activity, "juhe_config.xml", "JuHe_Landscape");
		boolean isLandscape = "true".equals(landscape);
		Log.d("SdkLog", "isLandscape = " + isLandscape);
		return isLandscape;
	}
}
