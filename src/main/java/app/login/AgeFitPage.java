/*
 * Shows a full-screen web page inside the container activity and closes that activity when the
 * close button or the back key is used. The address comes from the launching intent's extra, which
 * AgeTipsDialog fills under the same key. The constructor does all the setup in a fixed order. It
 * stores the activity, sets the layout, hides the system bars and then looks up views, so every
 * resource lookup depends on the activity being assigned first. onResume applies the immersive
 * flags again, so the bars are hidden each time the activity comes back.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.huanyu.views.activitys.ContainerActivity;

import app.callback.ActivityCallback;
import app.login.db.ClickGuard;

public class AgeFitPage implements ActivityCallback {

    private WebView webView;
    private Button closeButton;
    /**
     * Static, so this field is shared by every instance: each constructor call overwrites it, and
     * getResourceId and hideSystemUi always use the most recent activity.
     */
    private static ContainerActivity activity;

    /**
     * Looks up a resource by name and type in the activity's own package at run time, and gives 0
     * when no resource of that name exists.
     */
    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public AgeFitPage(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        activity.setContentView(getResourceId("huanyu_age_tips_view", "layout"));
        hideSystemUi();
        // webView
        webView = activity.findViewById(getResourceId("huanyu_age_fit_webview", "id"));
        closeButton = activity.findViewById(getResourceId("huanyu_age_fit_close", "id"));
        ClickGuard.setSafeClickListener(closeButton, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
        // The address is read from the activity's own launch intent rather than from the bundle
        // argument, under the key AgeTipsDialog puts there.
        if (activity.getIntent()!=null){
            Intent intent = activity.getIntent();
            String url = intent.getStringExtra("HUANYU_AGE_FIT_URL");
            webView.loadUrl(url);
        }
    }

    @SuppressLint("NewApi")
    protected void hideSystemUi() {
        // The LAYOUT flags let content be laid out beneath the bars, and the HIDE and FULLSCREEN
        // flags hide them. IMMERSIVE keeps them hidden until the user swipes in from an edge.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tests the event's key code, not the keyCode parameter. Back finishes the activity, and
        // false is always returned, so no key is reported as consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("kxd", "KEYCODE_BACK");
            activity.finish();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume() {
        hideSystemUi();
    }

    @Override
    public void onPause() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
