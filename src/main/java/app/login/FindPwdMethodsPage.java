/*
 * Builds a page that offers three ways forward, each a ContainerActivity launched with a different
 * FUNCTION_CODE extra. Before that it inflates the huanyu_findpwd_methods layout and chooses the
 * logo bitmap by orientation, as the server page does. Every listener closes the current activity,
 * either on its own (the back icon) or right after starting the next one, so this page never stays
 * on the back stack beneath its successor. The lifecycle hooks are empty apart from logging the
 * back key.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import app.login.db.ClickGuard;
import app.login.db.AppConfig;
import app.util.SdkUtils;
import app.callback.ActivityCallback;

public class FindPwdMethodsPage implements ActivityCallback {
    /**
     * Static, so it is shared by all instances: each constructor call overwrites it, and every
     * listener and getResourceId use whichever activity was assigned last.
     */
    private static ContainerActivity activity;

    public FindPwdMethodsPage(ContainerActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        activity.setContentView(getResourceId("huanyu_findpwd_methods", "layout"));
        //处理logo
        ImageView logoImg = activity.findViewById(getResourceId("huanyu_findpwd_methods_logo", "id"));
        if (AppConfig.isLandscape(activity)) {
            logoImg.setImageBitmap(SdkUtils.getLandscapeLogo());
        } else {
            logoImg.setImageBitmap(SdkUtils.getPortraitLogo());
        }

        //处理返回事件
        ClickGuard.setSafeClickListener(activity.findViewById(getResourceId("huanyu_findpwd_methods_iv_back", "id")), new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

        //手机号
        ClickGuard.setSafeClickListener(activity.findViewById(getResourceId("huanyu_findpwd_methods_tv_phone", "id")), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 13);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        //邮箱
        ClickGuard.setSafeClickListener(activity.findViewById(getResourceId("huanyu_findpwd_methods_tv_email", "id")), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 14);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        //联系客服
        ClickGuard.setSafeClickListener(activity.findViewById(getResourceId("huanyu_findpwd_methods_tv_server", "id")), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 15);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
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
     * Looks the resource up by name through the static activity, so the constructor must have
     * assigned it first; an unknown name yields 0.
     */
    public int getResourceId(String name, String type){
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
