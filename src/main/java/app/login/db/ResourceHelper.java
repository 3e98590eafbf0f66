/*
 * Resolves resource ids by name at run time through getIdentifier against the caller's own
 * package, for colors, drawables, view ids, layouts, strings and styles. Only getColorByName is
 * static; the other methods need the lazily created singleton. Each Activity overload behaves the
 * same as its Context twin, since an Activity is a Context.
 */
package app.login.db;

import android.app.Activity;
import android.content.Context;

public class ResourceHelper {

	public static ResourceHelper instance;

	public static ResourceHelper getInstance() {
		if (instance == null) {
			instance = new ResourceHelper();
		}
		return instance;
	}

	/**
	 * A missing name gives id 0, and looking up a color for 0 throws Resources.NotFoundException.
	 */
	public static int getColorByName(Context context, String name) {
		return context.getResources().getColor(
				context.getResources().getIdentifier(name, "color", context.getPackageName()));
	}

	/**
	 * Returns 0 when no drawable has this name.
	 */
	public int getDrawableId(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
	}
	public int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public int getViewId(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
	public int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public int getLayoutId(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
	}
	public int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	/**
	 * As with getColorByName, an unknown name throws instead of returning null.
	 */
	public String getStringByName(Activity activity, String name) {
		return activity.getResources().getString(
				activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	public int getStyleId(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "style", activity.getPackageName());
	}
}
