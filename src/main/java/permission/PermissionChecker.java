/*
 * Passes a permission check straight to the activity's own checkSelfPermission.
 */
package permission;

import android.app.Activity;

public class PermissionChecker {

    public static int checkSelfPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }
}
