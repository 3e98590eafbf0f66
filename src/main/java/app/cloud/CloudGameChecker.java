/*
 * Decides whether the game runs on a cloud-gaming host and, if so, opens the account login screen.
 * Both methods read the activity from AppConfig, so it must be set before either is called.
 * isCloudGame checks only that the host's package is installed; openCloudGame starts
 * ContainerActivity with FUNCTION_CODE 1, which that activity maps to DefaultLoginView.
 */
package app.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huanyu.views.activitys.ContainerActivity;

import app.util.AppConfig;
import app.util.SdkUtils;

/**
 * A cloud game runs where the cloud-gaming host app, whose service BaiduMsgChannel binds, is
 * installed.
 */
public class CloudGameChecker {

    private static CloudGameChecker instance;

    public static CloudGameChecker getInstance() {
        // Created lazily on the first call and then reused.
        if (instance == null) {
            instance = new CloudGameChecker();
        }
        return instance;
    }

    public boolean isCloudGame() {
        return SdkUtils.isAppInstalled(AppConfig.getInstance().activity, "com.baidu.cloud.service");
    }

    /**
     * The cloud game's start page is the account login, which needs no SIM and no SMS.
     */
    public void openCloudGame() {
        Activity activity = AppConfig.getInstance().activity;
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("FUNCTION_CODE", 1);
        intent.putExtras(extras);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        // Zero for both animations shows the screen without a transition.
        activity.overridePendingTransition(0, 0);
    }
}
