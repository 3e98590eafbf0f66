/*
 * Forwards a permission request and its request code straight to the activity's own
 * requestPermissions.
 */
package request;

import android.app.Activity;

public class PermissionRequester {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
