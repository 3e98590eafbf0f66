/*
 * Builds a simple page inside a ContainerActivity. The constructor inflates the
 * huanyu_findpwd_by_server layout by name and picks the landscape or portrait logo bitmap from
 * SdkUtils according to AppConfig.isLandscape. It then wires the confirm button to finish the
 * activity. The remaining ActivityCallback hooks only log the back key and return false.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.huanyu.views.activitys.ContainerActivity;

import app.login.db.AppConfig;
import app.login.db.ClickGuard;
import app.util.SdkUtils;
import app.callback.ActivityCallback;

public class FindPwdByServerPage implements ActivityCallback {

    /**
     * The page's own activity, used by the button and by getResourceId.
     */
    private ContainerActivity activity;

    public FindPwdByServerPage(ContainerActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        activity.setContentView(getResourceId("huanyu_findpwd_by_server", "layout"));
        //处理logo
        ImageView logoImg = activity.findViewById(getResourceId("huanyu_findpwd_byserver_logo", "id"));
        if (AppConfig.isLandscape(activity)) {
            logoImg.setImageBitmap(SdkUtils.getLandscapeLogo());
        } else {
            logoImg.setImageBitmap(SdkUtils.getPortraitLogo());
        }
        // Confirming only closes the hosting activity; nothing is sent or stored.
        ClickGuard.setSafeClickListener(activity.findViewById(getResourceId("huanyu_findpwd_byserver_bt_confirm", "id")), new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            Log.d("kxd", "KEYCODE_BACK");
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Resolves a resource id by name in the host app's package at run time. getIdentifier returns
     * 0 when no resource of that name and type exists, and the callers here do not check for it.
     */
    public int getResourceId(String name, String type){
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
