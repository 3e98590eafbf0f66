/*
 * Caches the device's Android ID in a static field and returns it for both the ID and the
 * device-number lookups.
 */
package app.login.db;

import android.app.Activity;
import android.provider.Settings;

public class DeviceIdHelper 
{
	public static String androidId = "";
	
	public static String getAndroidId(Activity context)
	{
		// Queries again whenever the cache is null, empty or the text "null".
		if (androidId == null || androidId.equals("") || androidId.equals("null")) {
			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return androidId;
	}
	
	/**
	 * 获取设备号
	 */
	public static String getDeviceId(Activity context) {
		return getAndroidId(context);
	}

}
