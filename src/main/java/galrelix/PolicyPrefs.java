/*
 * Keeps one boolean, whether the policy was agreed, in a private SharedPreferences file through a
 * lazily created singleton. The preferences handle comes from the first activity passed in and is
 * reused afterwards, and each write is committed synchronously.
 */
package galrelix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PolicyPrefs {
    public static PolicyPrefs getInstance() {
        if (instance == null) instance = new PolicyPrefs();
        return instance;
    }

    public boolean isPolicyAgreed(Activity activity) {
        if (prefs == null) prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean("policy_agreed", false);
    }

    public void setPolicyAgreed(Activity activity, boolean agreed) {
        if (prefs == null) prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("policy_agreed", agreed).commit();
    }

    public static PolicyPrefs instance;
    private String prefsName = "hy_policy_info";
    private SharedPreferences prefs;
}
