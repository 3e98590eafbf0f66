/*
 * Shows and hides one age-tips dialog through a lazily created singleton. show pulls the age-tips
 * JSON from GameSdkManager and, only when its success flag is true, copies the icon, content link
 * and position into fields before building the dialog on the UI thread. hide dismisses the dialog
 * on that same thread, so both methods touch the dialog field from one thread.
 */
package app.login.db;

import android.app.Activity;

import org.json.JSONObject;

import app.login.AgeTipsDialog;
import app.util.GameSdkManager;

public class FloatingIconManager {
	
	public static FloatingIconManager instance;

	private String iconUrl;
	private String contentUrl;
	private Double posX;
	private Double posY;
	private AgeTipsDialog dialog =null;
	
	public static FloatingIconManager getInstance() {
		if (instance == null) {
			instance = new FloatingIconManager();
		}
		return instance;
	}

	public void show(final Activity context) {
		JSONObject retObj = GameSdkManager.getInstance().getAgeTips();
		if (retObj != null && retObj.optBoolean("success")) {
			JSONObject dataObj = retObj.optJSONObject("data");
			iconUrl = dataObj.optString("icon");
			contentUrl = dataObj.optString("content_url");
			// optDouble yields NaN when a position key is missing.
			posX = dataObj.optDouble("pos_x");
			posY = dataObj.optDouble("pos_y");
			
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog = new AgeTipsDialog(context, iconUrl, contentUrl, posX, posY);
					dialog.show();
				}
			});
		}
	}
	
	public void hide(Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}
}
