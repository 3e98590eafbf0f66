/*
 * Drops clicks that arrive within 1500 ms of the last accepted one, using one static timestamp
 * shared by every guarded view.
 */
package app.login.db;

import android.util.Log;
import android.view.View;

public class ClickGuard {

	private static long lastClickTime=0;

	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Rejected clicks leave the timestamp unchanged: a click accepted at 0, one rejected at
		// 1000, then one accepted at 1600.
		if (time - lastClickTime <= 1500) {
			Log.d("SdkLog", "click too fast");
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void setSafeClickListener(View view, final Runnable runnable) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isFastClick()) {
					runnable.run();
				}
			}
		});
	}
}
