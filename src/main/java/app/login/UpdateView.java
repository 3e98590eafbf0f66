/*
 * Shows an update prompt whose title, content and download URL come from the launching bundle's
 * "title", "content" and "update_url" entries. The submit button hands the URL to whatever
 * activity handles ACTION_VIEW, and does nothing when the URL is absent. The button never finishes
 * the activity, and back presses and key events are answered with true.
 */
package app.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import app.callback.ActivityCallback;
import app.login.db.ClickGuard;

public class UpdateView implements ActivityCallback {

    private ContainerActivity activity;
    private String title;
    private String content;
    private String updateUrl;

    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public UpdateView(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;

        activity.setContentView(getResourceId("huanyu_update", "layout"));

        title = bundle.getString("title");
        content = bundle.getString("content");
        updateUrl = bundle.getString("update_url");
        Log.d("kxd", "title = " + title + ", content = " + content + ", update_url = " + updateUrl);

        ((TextView) activity.findViewById(getResourceId("huanyu_update_title", "id"))).setText(title);
        ((TextView) activity.findViewById(getResourceId("huanyu_update_content", "id"))).setText(content);
        Button okButton = activity.findViewById(getResourceId("huanyu_update_submit_bt", "id"));
        ClickGuard.setSafeClickListener(okButton, new Runnable() {
            public void run() {
                // Bundle.getString returns null for a missing key, which this guard covers. If no
                // installed app handles the parsed URI, startActivity throws
                // ActivityNotFoundException.
                if (updateUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(updateUrl));
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("kxd", "HYGameUpdateView onResult");
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        // Returns true, as onKeyDown does for every key.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

}
