/*
 * Runs a WebView user centre inside ContainerActivity. The constructor sets the layout, chooses
 * the orientation from juhe_config.xml, configures the WebView and loads the user-centre URL built
 * from the token and AppConfig values. The page calls back into this object through the "android"
 * JavaScript bridge to log out, close, open other apps or a browser, call support, reset the
 * stored account, or end the process. startCallPhone and onRequestPermissionsResult share
 * servicePhone, so the number saved before a permission request is the one dialled after it is
 * granted. The ActivityCallback overrides receive the key events, permission results and lifecycle
 * calls that ContainerActivity passes on.
 */
package app.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ActivityCallback;
import galrelix.PolicyPrefs;
import permission.PermissionChecker;
import request.PermissionRequester;
import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.XmlConfigReader;
import app.login.db.UserStore;
import app.util.AppConfig;
import app.util.GameSdkManager;
import app.util.SdkRecord;
import app.util.SdkUtils;
import app.util.ServerConfig;

/**
 * 用户中心，切换账号，修改密码，联系客服的入口
 */

public class UserCenterView implements ActivityCallback {
    private ContainerActivity activity;
    private TextView titleView;
    private WebView webView;
    private String token;
    /**
     * Only the exact value HYGame_Open_GameBBS adds open=1 to the URL; any other value, including
     * the default "0", leaves it out.
     */
    private String openBbsStr;
    /**
     * Set in the constructor from config and sent to the page, inverted, as isPortrait inside the
     * extend parameter.
     */
    private boolean isLandscape = true;

    @SuppressLint("NewApi")
    public UserCenterView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;

        Log.d("kxd", "HYGameUserCenterView   ===== 1");

        // Layout and view ids are looked up by name through getResourceId, so these names must
        // exist in the host package.
        activity.setContentView(getResourceId("huanyu_user_center_view", "layout"));

        Log.d("kxd", "HYGameUserCenterView   ===== 2");
        // The token goes into the page URL and is used again by hideRedPoint when it re-shows the
        // float view.
        token = bundle.getString("HYGame_AccessToken");
        openBbsStr = bundle.getString("HYGame_Open_GameBBS", "0");

        Log.d("kxd", "SJHYUserCenterWebView   token = " + token);

        // Any value other than the exact string "true" selects portrait.
        String landscape = XmlConfigReader.readXmlValue(activity, "juhe_config.xml", "JuHe_Landscape");
        if (landscape.equals("true")) {
            isLandscape = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            isLandscape = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The title and the close icon share this runnable, so tapping either one finishes the
        // hosting activity.
        Runnable closeActivity = new Runnable() {
            public void run() {
                activity.finish();
            }
        };

        titleView = activity.findViewById(getResourceId("huanyu_user_center_tv", "id"));
        ClickGuard.setSafeClickListener(titleView, closeActivity);
        webView = activity.findViewById(getResourceId("huanyu_user_center_webview", "id"));
        ImageView closeView = activity.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_user_center_close"));
        ClickGuard.setSafeClickListener(closeView, closeActivity);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }

            // Only mqqwpa:, mqq: and mqqapi: links are intercepted. They open through an
            // ACTION_VIEW intent when some app resolves the mqq scheme; otherwise a message dialog
            // is shown and the URL falls through to default handling. All other URLs return the
            // default, and the WebView loads them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                if (url.startsWith("mqqwpa:") || url.startsWith("mqq:") || url.startsWith("mqqapi:")) {
                    if (canResolveUrl(activity, "mqq://")) {
                        Log.d("kxd", "QQ installed");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        return true;
                    } else {
                        Log.d("kxd", "QQ not installed");
                        SdkUtils.showMessageDialog(activity, "请先安装QQ客户端!", 2, 3);
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onHideCustomView() {
                Log.i("kxd", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            // Custom views, such as fullscreen video, are only logged here and are never attached.
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                Log.i("kxd", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        {
            // JavaScript must stay enabled, or the page cannot reach the "android" bridge added
            // below.
            WebSettings setting = webView.getSettings();
            // 支持js
            setting.setJavaScriptEnabled(true);
            setting.setJavaScriptCanOpenWindowsAutomatically(true);
            setting.setAllowFileAccess(true);
            // 支持缩放
            setting.setSupportZoom(true);
            // 隐藏缩放工具
            setting.setBuiltInZoomControls(false);
            setting.setDisplayZoomControls(false);
            // 自适应屏幕
            setting.setUseWideViewPort(true);
            // 不设置支持支持多窗口
            setting.setSupportMultipleWindows(false);

            setting.setAppCacheEnabled(true);
            setting.setDomStorageEnabled(true);
            setting.setGeolocationEnabled(true);
            // A maximum of Long.MAX_VALUE puts no limit on the app cache from this side.
            setting.setAppCacheMaxSize(Long.MAX_VALUE);
            // The cache, database and geolocation stores live in private app directories that
            // getDir creates when needed.
            setting.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
            setting.setDatabasePath(activity.getDir("databases", Context.MODE_PRIVATE).getPath());
            setting.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
            setting.setPluginState(WebSettings.PluginState.ON_DEMAND);
            // 禁止mixed content
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // Page script sees this object as window.android, and only the methods annotated with
        // @JavascriptInterface can be called from it.
        webView.addJavascriptInterface(this, "android");

        // Only server_name and role_name are URI-encoded, so a role name "A B" becomes
        // role_name=A%20B; the other values are appended as they are.
        String url = ServerConfig.userCenterUrl + "?access_token=" + token;
        url += "&jh_appid=" + AppConfig.getInstance().appId;
        url += "&package_id=" + AppConfig.getInstance().packageId;
        url += "&server_id=" + AppConfig.getInstance().serverId;
        url += "&role_id=" + AppConfig.getInstance().roleId;
        url += "&server_name=" + Uri.encode(AppConfig.getInstance().serverName);
        url += "&role_name=" + Uri.encode(AppConfig.getInstance().roleName);
        url += "&jh_userid=" + AppConfig.getInstance().userId;
        if (openBbsStr.equals("HYGame_Open_GameBBS")) {
            url += "&open=1";
        }

        // In landscape this builds the object {"isPortrait":false}, which is encoded so its braces
        // and quotes survive in the query string.
        JSONObject jo = new JSONObject();
        try {
            jo.put("isPortrait", !this.isLandscape);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        url += "&extend=" + Uri.encode(jo.toString());

        Log.d("gamesdk", url);
        webView.loadUrl(url);
    }

    private boolean canResolveUrl(Context context, String inputUrl) {
        Uri uri = Uri.parse(inputUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = intent.resolveActivity(pm);
        return componentName != null; // 是否有应用能处理该链接
    }

    /**
     * Activity results, onStart and onPause need no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Clears the policy-agreed flag, calls the logout listener, removes the float view and marks a
     * pending open, then finishes. getLogoutListener must return a listener, because its result is
     * called directly.
     */
    @JavascriptInterface
    public void logout(String url) {
        Log.d("kxd", "logout, startSwitchUser = " + url);
        PolicyPrefs.getInstance().setPolicyAgreed(activity, false);
        GameSdkManager.getInstance().getLogoutListener().onLogoutSuccess();
        GameSdkManager.getInstance().dismissFloatView();
        GameSdkManager.getInstance().setPendingOpen(true);

        activity.finish();
    }

    /**
     * bundle_id, download_url and startUrl each default to empty. If the app is installed and
     * startUrl is empty, its launch intent opens when it has one. If it is installed and startUrl
     * is set, that URI is viewed instead. If it is not installed, download_url is viewed unless it
     * is empty. A JSONException is rethrown as a RuntimeException.
     */
    @JavascriptInterface
    public void openBox(String json) {
        Log.d("kxd", "openBox: " + json);
        try {
            JSONObject jo = new JSONObject(json);
            String bundleId = jo.optString("bundle_id", "");
            String downloadUrl = jo.optString("download_url", "");
            String startUrl = jo.optString("startUrl", "");
            if (SdkUtils.isAppInstalled(activity, bundleId)) {
                if ("".equals(startUrl)) {
                    Log.d("kxd", "openBox -------- 打开盒子");
                    PackageManager packageManager = activity.getPackageManager();
                    Intent intent = packageManager.getLaunchIntentForPackage(bundleId);
                    if (intent != null) {
                        activity.startActivity(intent);
                    }
                } else {
                    Log.d("kxd", "openBox -------- 跳转到指定页面");
                    Uri uri = Uri.parse(startUrl);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            } else {
                Log.d("kxd", "openBox -------- 未安装盒子，跳转下载");
                if (!"".equals(downloadUrl)) {
                    Uri uri = Uri.parse(downloadUrl);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public void close(String str) {
        Log.d("kxd", "js close: " + str);
        activity.finish();
    }

    /**
     * Writes privacy_ok=false with commit, which blocks until the write is saved, so the value is
     * stored before the process is killed 500 ms later. The delay gives finish time to run first.
     */
    @JavascriptInterface
    public void cancelAuthorization(String url) {
        Log.d("kxd", "startSwitchUser = " + url);
        SharedPreferences prefs = activity.getSharedPreferences("jh_privacy", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("privacy_ok", false).commit();
        activity.finish();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
                System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
            }
        }, 500);
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        Log.d("kxd", "openBrowser = " + url);
        // Starting the activity is posted to the UI thread, the same way as the dialog in
        // startCallPhone.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Holds the number from the latest startCallPhone payload; the permission result reads it
     * again when it dials.
     */
    private String servicePhone;
    private String[] callPermissions = new String[]{
            Manifest.permission.CALL_PHONE
    };

    @JavascriptInterface
    public void startCallPhone(String json) {
        Log.d("kxd", "startCallPhone = " + json);
        // Bridge calls arrive off the UI thread, so the dialog is built through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject(json);
                    // optString returns an empty string when phone is missing, which gives a bare
                    // tel: URI.
                    servicePhone = jo.optString("phone");
                    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("即将拨打客服电话:" + jo.optString("phone"))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request code 39 connects this request to the case 39 branch
                                    // of onRequestPermissionsResult, which dials after a grant.
                                    int selfPermission = PermissionChecker.checkSelfPermission(activity, callPermissions[0]);
                                    //1.首先判断是否拥有权限
                                    if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                                        //获取权限
                                        PermissionRequester.requestPermissions(activity, callPermissions, 39);
                                        Log.d("kxd", "gamesdk 1");
                                    } else {
                                        Log.d("kxd", "gamesdk 2");
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_CALL);
                                        intent.setData(Uri.parse("tel:" + servicePhone));
                                        activity.startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    // FLAG_NOT_FOCUSABLE stops the dialog from taking focus from the activity. The
                    // listener below sets the immersive flags again whenever the system bar
                    // visibility changes.
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    });
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs out, then takes the first account in its natural sort order and writes it back with "0"
     * in the second argument. Its tourist, bind, phone and real-name flags are kept. Tourists are
     * written through updateTourist and other accounts through updateUser. A null list skips the
     * write.
     */
    @JavascriptInterface
    public void changePassword(String url) {
        Log.d("kxd", "changePassword, startLoginOut = " + url);
        GameSdkManager.getInstance().getLogoutListener().onLogoutSuccess();
        GameSdkManager.getInstance().dismissFloatView();
        // accountList and selectedAccount are fields, but only this method uses them.
        accountList = UserStore.getInstance().getAllUsersWithTourists();
        if (accountList != null) {
            Collections.sort(accountList);
            selectedAccount = accountList.get(0);
            if (selectedAccount.isTourist()) {
                UserStore.getInstance().updateTourist(selectedAccount.getName(),
                        "0", selectedAccount.isTourist() ? "1" : "0", selectedAccount.isBind() ? "1" : "0",
                        selectedAccount.isPhone() ? "1" : "0", selectedAccount.isRealNameVerified() ? "1" : "0");
            } else {
                UserStore.getInstance().updateUser(selectedAccount.getName(),
                        "0", selectedAccount.isTourist() ? "1" : "0", selectedAccount.isBind() ? "1" : "0",
                        selectedAccount.isPhone() ? "1" : "0", selectedAccount.isRealNameVerified() ? "1" : "0");
            }
        }

        activity.finish();
    }

    /**
     * Dismisses the float view and shows it again with the token from the constructor.
     */
    @JavascriptInterface
    public void hideRedPoint(String url) {
        Log.d("kxd", "hideRedPoint, str = " + url);
        GameSdkManager.getInstance().dismissFloatView();
        GameSdkManager.getInstance().showFloatView(token);
    }

    /**
     * Back finishes the activity and returns false; every other key returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 如果是返回键
            activity.finish();
            return false;
        }
        return true;
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists in the host package.
     */
    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e("kxd", "gamesdk requestCode = " + requestCode);
        switch (requestCode) {
            case 39: {
                // The flag starts true only when there is at least one result, so an empty array
                // from an interrupted request counts as a denial.
                boolean granted = grantResults.length > 0;
                for (int grant : grantResults) {
                    Log.d("kxd", "gamesdk grant = " + grantResults);
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                // On a grant this dials servicePhone, the number saved by startCallPhone; on a
                // denial it shows the warning string in a message dialog.
                if (granted) {
                    //用户授予了权限
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + servicePhone));
                    activity.startActivity(intent);
                } else {
                    //用户拒绝了授权
                    String tishi = ResourceHelper.getInstance().getStringByName(activity, "huanyu_warning_permission_call_phone");
                    SdkUtils.showMessageDialog(activity, tishi, 3, 3);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns true for every back press.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    private SdkRecord selectedAccount;
    private List<SdkRecord> accountList;
}
