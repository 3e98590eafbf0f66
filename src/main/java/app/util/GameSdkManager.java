/*
 * Drives the game SDK's login, payment and reporting flow around a single host activity. init
 * stores the activity and listener, reads cached privacy settings, then has ServerConfig pick a
 * server; its callback fills AppConfig from the reply, starts the logo downloads, the
 * anti-addiction fetch and the update check, and finally reports success to the listener.
 * waitForLogoAndShow is then called to wait for the logos and open a login screen chosen by
 * showLoginPage. Most screens are ContainerActivity launches picked by a FUNCTION_CODE extra. The
 * static instance, the pendingOpen flag set by logout, and the cached float bubble dialog are the
 * state shared across calls.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.huanyu.views.activitys.ContainerActivity;

import java.io.File;

import app.callback.AgreementCallback;
import app.callback.FastLoginCallback;
import app.callback.ResultCallback;
import app.callback.SdkListener;
import app.callback.VerifyCallback;

import app.cloud.CloudGameChecker;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.FloatBubbleDialog;
import app.login.db.ResourceHelper;
import app.login.db.UserStore;
import app.login.db.WebApi;
import app.login.db.XmlConfigReader;

import galrelix.GalreLixHelper;
import galrelix.PolicyPrefs;
import galrelix.UpdateChecker;

public class GameSdkManager {

    private Activity activity;
    /**
     * Whether the terms box starts ticked; init sets it true when no cached init info exists,
     * otherwise from the cached privacy data.
     */
    private boolean termsChecked = false;
    private String agreementUrl = "";
    private String policyUrl = "";
    private String fileAccessMessage = "";
    /**
     * Stays null until init finds an "age_approprivate_tips" object in the cached init info.
     */
    private JSONObject ageTips = null;
    /**
     * These three anti-addiction values are filled in by the request that init starts, after init
     * returns; until then, and if the request fails or cannot be parsed, they keep their false or
     * empty defaults.
     */
    private boolean antiAddictionPassed = false;
    private boolean antiAddictionWarned = false;
    private String antiAddictionMsg = "";
    private SdkListener initCallback;
    /**
     * Set true by logout after a successful server logout; showLoginPage reads it and clears it,
     * so the next login page after a logout is the start page rather than function code 9.
     */
    private boolean pendingOpen = false;
    /**
     * Each constructor call overwrites this, so getInstance returns the most recently built
     * manager, or null before the first one.
     */
    private static GameSdkManager instance;
    /**
     * Created in init's server callback and used by the first-run install report thread.
     */
    private SharedPreferences prefs = null;
    /**
     * The single bubble dialog, built lazily by showFloatView and set to null by dismissFloatView
     * or clearFloatView.
     */
    private FloatBubbleDialog floatView = null;
    private VerifyCallback verifyCallback;

    public GameSdkManager() {
        instance = this;
    }

    private void openStartPage() {

        // A cloud game session bypasses both login screens entirely.
        if (CloudGameChecker.getInstance().isCloudGame()) {
            CloudGameChecker.getInstance().openCloudGame();
        } else {
            if (AppConfig.getInstance().loginType == 5) {
                // The helper's page is used only when local mobile login, helper support and the
                // initialized flag are all true.
                if (AppConfig.getInstance().localMobileLogin && AppConfig.getInstance().isSupportGalreLix && AppConfig.getInstance().initialized) {
                    GalreLixHelper.getInstance().showLoginPage();
                    // Clearing initialized makes this a one-time choice: with login type 5, the
                    // first call shows the helper page and a later call, with the flag now false,
                    // falls through to function code 4.
                    AppConfig.getInstance().initialized = false;
                } else {
                    Intent intent = new Intent();
                    Bundle extras = new Bundle();
                    extras.putInt("FUNCTION_CODE", 4);
                    intent.putExtras(extras);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    // Passing 0 for both animations makes the container appear without a
                    // transition; every launch in this class does the same.
                    activity.overridePendingTransition(0, 0);
                }
            } else {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("FUNCTION_CODE", 1);
                intent.putExtras(extras);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }

        }
    }

    public void showLoginPage() {
        // Three outcomes: an empty user store opens the start page; stored users with no pending
        // flag open function code 9; stored users with the flag set open the start page and clear
        // the flag.
        if (UserStore.getInstance().isDatabaseEmpty()) {

            // Cleared here as well so a flag left by logout does not carry over to a later call.
            pendingOpen = false;

            openStartPage();

        } else {
            if (!pendingOpen) {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("FUNCTION_CODE", 9);
                intent.putExtras(extras);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            } else {

                pendingOpen = false;

                openStartPage();

            }
        }

    }

    /**
     * Stores the role fields into the shared AppConfig, overwriting the previous role; the token
     * goes only to a bubble that exists and is currently showing.
     */
    public void updateRoleInfo(String access_token, String role_id, String role_name, String server_id, String server_name, String role_level, String user_id, String create_time) {
        AppConfig.getInstance().serverId = server_id;
        AppConfig.getInstance().roleId = role_id;
        AppConfig.getInstance().roleName = role_name;
        AppConfig.getInstance().serverName = server_name;
        AppConfig.getInstance().roleLevel = role_level;
        AppConfig.getInstance().userId = user_id;
        AppConfig.getInstance().createTime = create_time;

        if (floatView != null) {
            if (floatView.isShowing()) {
                floatView.setAccessToken(access_token);
            }
        }
    }

    /**
     * Builds the role JSON body and posts it; the response is ignored. reportEnterGame and
     * reportRoleUpgrade build the same body and differ only in the WebApi call.
     */
    public void reportCreateRole(String user_id, String role_id, String role_name, String role_level, String server_id, String server_name, String ext) {
        try {
            JSONObject postJson = new JSONObject();
            postJson.put("user_id", user_id);
            postJson.put("server_id", server_id);
            postJson.put("server_name", server_name);
            postJson.put("role_id", role_id);
            postJson.put("role_name", role_name);
            postJson.put("role_level", role_level);
            // ext holds seconds; multiplying by 1000 gives milliseconds for formatTime, so "60"
            // becomes 60000.
            postJson.put("create_time", SdkUtils.formatTime(Long.parseLong(ext) * 1000, null));
            WebApi.getInstance().createRole(activity, postJson, new ResultCallback() {
                @Override
                public void result(String s) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportEnterGame(String user_id, String role_id, String role_name, String role_level, String server_id, String server_name, String ext) {
        try {
            JSONObject postJson = new JSONObject();
            postJson.put("user_id", user_id);
            postJson.put("server_id", server_id);
            postJson.put("server_name", server_name);
            postJson.put("role_id", role_id);
            postJson.put("role_name", role_name);
            postJson.put("role_level", role_level);
            postJson.put("create_time", SdkUtils.formatTime(Long.parseLong(ext) * 1000, null));
            WebApi.getInstance().reportLogin(activity, postJson, new ResultCallback() {
                @Override
                public void result(String s) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the callback so the identity screen can later get it through getVerifyCallback, and
     * launches function code 8 for a result.
     */
    public void startIdentify(Context pActivity, int type, String access_token, VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("FUNCTION_CODE", 8);// 打开实名页
        extras.putString("HYGame_AccessToken", access_token);
        extras.putInt("HYGame_Identify_Flag", type);
        intent.putExtras(extras);
        intent.setClass(activity, ContainerActivity.class);
        // Request code 1 is what the host activity receives in onActivityResult when this screen
        // finishes.
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(0, 0);
    }

    public void reportRoleUpgrade(String user_id, String role_id, String role_name, String role_level, String server_id, String server_name, String ext) {
        try {
            JSONObject postJson = new JSONObject();
            postJson.put("user_id", user_id);
            postJson.put("server_id", server_id);
            postJson.put("server_name", server_name);
            postJson.put("role_id", role_id);
            postJson.put("role_name", role_name);
            postJson.put("role_level", role_level);
            postJson.put("create_time", SdkUtils.formatTime(Long.parseLong(ext) * 1000, null));
            WebApi.getInstance().reportLevel(activity, postJson, new ResultCallback() {
                @Override
                public void result(String s) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Looks up the application's label through the package manager, using this app's own package
     * name.
     */
    public String getAppName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(
                applicationInfo);
    }

    /**
     * activity must be set before anything else here, since the server callback, downloads and
     * reports below all use the field.
     */
    public void init(Activity activity, SdkListener cb) {
        this.activity = activity;
        this.initCallback = cb;
        AppConfig.getInstance().activity = activity;

        // Reads the cached init info stored under "init_info"; a missing value means it was never
        // fetched successfully.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE);
        String jh_init_info_result = sharedPreferences.getString("init_info", null);
        Log.d("kxd", "jh_init_info = " + jh_init_info_result);

        if (jh_init_info_result == null) {
            // 说明init获取初始化信息异常

            termsChecked = true;// 默认勾选
            policyUrl = null;
            agreementUrl = null;

        } else {
            try {
                JSONObject jsonObj = new JSONObject(jh_init_info_result);

                // Only the string "1" ticks the box; "0", any other value or a missing key leaves
                // it unticked.
                if (jsonObj.optJSONObject("privacy_info").optJSONObject("data").optString("default_checked_status", "0").equals("1")) {
                    termsChecked = true;
                } else {
                    termsChecked = false;
                }
                policyUrl = jsonObj.optJSONObject("privacy_info").optJSONObject("data").optString("policy_url", null);
                agreementUrl = jsonObj.optJSONObject("privacy_info").optJSONObject("data").optString("agreement_url", null);
                fileAccessMessage = jsonObj.optJSONObject("privacy_info").optJSONObject("data").optString("file_access_message", null);
                ageTips = jsonObj.optJSONObject("age_approprivate_tips");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ServerConfig.initServerUrls(activity, new FastLoginCallback() {
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject jsonObject = new JSONObject(res);

                    // This block of defaults is repeated in the catch below, so the two must be
                    // changed together. A success without a data object takes the defaults too.
                    if (!jsonObject.optBoolean("success") || jsonObject.optJSONObject("data") == null) {

                        AppConfig.getInstance().deviceLogin = false;
                        AppConfig.getInstance().showTerms = true;
                        AppConfig.getInstance().showRealName = true;
                        AppConfig.getInstance().registerType = 0;
                        AppConfig.getInstance().loginType = 2;
                        AppConfig.getInstance().localMobileLogin = false;
                        AppConfig.getInstance().isCaptcha = false;

                        AppConfig.getInstance().initialized = true;

                    } else {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // These server flags are strings: only "1" gives true, and any other value
                        // or a missing key gives false.
                        if (data.optString("devicelogin").equals("1")) {
                            AppConfig.getInstance().deviceLogin = true;
                        } else {
                            AppConfig.getInstance().deviceLogin = false;
                        }
                        if (data.optString("simulator_register").equals("1")) {
                            AppConfig.getInstance().simulatorRegister = true;
                        } else {
                            AppConfig.getInstance().simulatorRegister = false;
                        }
                        if (data.optString("show_terms").equals("1")) {
                            AppConfig.getInstance().showTerms = true;
                        } else {
                            AppConfig.getInstance().showTerms = false;
                        }
                        if (data.optString("show_real").equals("1")) {
                            AppConfig.getInstance().showRealName = true;
                        } else {
                            AppConfig.getInstance().showRealName = false;
                        }
                        // optBoolean and optInt return false or 0 when the key is absent, so a
                        // reply without these keys turns the features off.
                        AppConfig.getInstance().localMobileLogin = data.optBoolean("local_mobile_login");
                        AppConfig.getInstance().isCaptcha = data.optBoolean("is_captcha");
                        AppConfig.getInstance().isAlertTerms = data.optBoolean("is_alert_terms");
                        AppConfig.getInstance().activityExchangeNum = data.optInt("activity_exchange_num");
                        AppConfig.getInstance().isShowBubbles = data.optBoolean("is_show_bubbles");

                        // Missing keys fall back to register type "0" and login type "2", the same
                        // values used by the default block above.
                        AppConfig.getInstance().registerType = Integer.parseInt(data.optString("register_type", "0"));
                        AppConfig.getInstance().loginType = Integer.parseInt(data.optString("login_type", "2"));

                        // initialized ends up true on all three paths; openStartPage uses it to
                        // decide whether to show the helper login page once.
                        AppConfig.getInstance().initialized = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    AppConfig.getInstance().deviceLogin = false;
                    AppConfig.getInstance().showTerms = true;
                    AppConfig.getInstance().showRealName = true;
                    AppConfig.getInstance().registerType = 0;
                    AppConfig.getInstance().loginType = 2;
                    AppConfig.getInstance().localMobileLogin = false;
                    AppConfig.getInstance().isCaptcha = false;

                    AppConfig.getInstance().initialized = true;
                }

                // Starts four image downloads; waitForLogoAndShow only waits for the first two
                // files, named logo_landscape.png and logo_portrait.png.
                WebApi.getInstance().downloadPicture(WebApi.getInstance().floatXImageUrl(), "logo_landscape.png");
                WebApi.getInstance().downloadPicture(WebApi.getInstance().floatYImageUrl(), "logo_portrait.png");
                WebApi.getInstance().downloadPicture(WebApi.getInstance().floatNormalImageUrl(), "float_normal.png");
                WebApi.getInstance().downloadPicture(WebApi.getInstance().floatNobindImageUrl(), "float_unbind.png");

                // A missing package id is sent as "0".
                String package_id = XmlConfigReader.readXmlValue(activity, "juhe_config.xml", "JuHe_Package_Id");
                if (package_id == null) {
                    package_id = "0";
                }
                AppConfig.getInstance().packageId = package_id;

                // 获取防沉迷
                String getAntiFlagUrl = ServerConfig.jhServerUrl + "Api/Data/anti_addiction/package_id/" + package_id;

                // The anti-addiction URL uses jhServerUrl as it stands now, which depends on
                // whether ServerConfig's URL check has already finished.
                WebApi.getInstance().fetchUrl(activity, getAntiFlagUrl, null, new ResultCallback() {
                    @Override
                    public void result(String res) {
                        if (res == null) {
                            SdkUtils.showToast(activity,
                                    ResourceHelper.getInstance().getStringByName(activity,
                                            "huanyu_hosturl_error"), 3);

                        } else {

                            Log.d("kxd", "getAntiFlag res = " + res);

                            try {
                                JSONObject json = new JSONObject(res);

                                // getBoolean throws if a key is missing: without "data" neither
                                // flag changes, and with "data" but no "data2" only the first flag
                                // is updated.
                                antiAddictionPassed = json.getBoolean("data");
                                antiAddictionWarned = json.getBoolean("data2");
                                if (json.has("msg2")) {
                                    antiAddictionMsg = json.getString("msg2");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // The listener's onInitSuccess waits for the update check to finish and, with
                // local mobile login on, also for the helper's auth init.
                UpdateChecker.getInstance().checkUpdate(activity, new AgreementCallback() {
                    @Override
                    public void onComplete() {

                        if (AppConfig.getInstance().localMobileLogin) {
                            GalreLixHelper.getInstance().initAuthHelper(new AgreementCallback() {
                                @Override
                                public void onComplete() {
                                    Log.d("kxd", "cb.onInitSuccess(null);----------------1");
                                    cb.onInitSuccess(null);
                                }
                            });
                        } else {
                            Log.d("kxd", "cb.onInitSuccess(null);----------------2");
                            cb.onInitSuccess(null);
                        }

                    }
                });

                prefs = activity.getSharedPreferences("SJ_SETTINGS", Context.MODE_PRIVATE);
                Log.e("kxd", "sj_sharePreferences, FIRST_IN : " + prefs.getBoolean("FIRST_IN", true));
                // FIRST_IN defaults to true, so the install report runs on the first launch; the
                // flag is written only after reportInstall returns, on the worker thread, with
                // commit writing synchronously.
                if (prefs.getBoolean("FIRST_IN", true)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            reportInstall();
                            prefs.edit().putBoolean("FIRST_IN", false).commit();
                        }
                    }).start();
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                // Any failure to reach either configured server is reported with code "-403" for
                // both code fields.
                cb.onInitFailed("-403", "-403", "");
            }
        });
    }

    /**
     * The bubble is enabled only when bubbles are on and the exchange count is positive; for
     * example, a count of 0 disables it. The worker thread then polls every 100 ms, with no
     * timeout, until both logos exist or no image download is still running, and shows the login
     * page on the UI thread. An interrupt ends the thread with a RuntimeException.
     */
    public void waitForLogoAndShow() {

        if (AppConfig.getInstance().isShowBubbles && AppConfig.getInstance().activityExchangeNum > 0) {
            AppConfig.getInstance().floatBubbleEnabled = true;
        } else {
            AppConfig.getInstance().floatBubbleEnabled = false;
        }

        // Prepares the external sjsdk directory and the user store before the login page reads
        // isDatabaseEmpty.
        ServerConfig.initRootPath(activity);

        UserStore.getInstance().init(activity);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls the app's internal files directory, not the external rootPath that
                // initRootPath sets.
                String sjsdkPath = AppConfig.getInstance().activity.getFilesDir() + "/sjsdk";

                File logoFileX = new File(sjsdkPath, "logo_landscape.png");
                File logoFileY = new File(sjsdkPath, "logo_portrait.png");
                // 等待两张logo图片下载完成
                while (true) {
                    // A zero count of pending downloads ends the wait even if a logo is missing,
                    // for example when a download failed.
                    if ((logoFileX.exists() && logoFileY.exists()) || WebApi.pendingDownloads.get() == 0) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                        Log.d("kxd", "sleep ---->");
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                // Posted to the UI thread because showLoginPage starts activities.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showLoginPage();
                    }
                });
            }
        }).start();
    }

    /**
     * Opens function code 7 with every order and role field as a string extra; in a cloud game it
     * shows a toast instead and no payment screen opens.
     */
    public void pay(String cp_order_id, String goodname, String productId, String gamePrice, String userID, String access_token, String cp_result, String serverId, String roleId, String roleLevel, String roleName) {

        if (CloudGameChecker.getInstance().isCloudGame()) {

            SdkUtils.showToast(activity, "云游戏环境下不支持支付，请下载正式包", 3);

        } else {
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("FUNCTION_CODE", 7);
            extras.putString("HYGame_Product_Name", goodname);
            extras.putString("HYGame_Product_Id", productId);
            extras.putString("HYGame_Product_Price", gamePrice);
            extras.putString("HYGame_User_Id", userID);
            extras.putString("HYGame_AccessToken", access_token);
            extras.putString("HYGame_Product_Extends", cp_result);// 扩展字段
            extras.putString("HYGame_Server_Id", serverId);
            extras.putString("HYGame_Role_Id", roleId);
            extras.putString("HYGame_Role_Level", roleLevel);
            extras.putString("HYGame_Role_Name", roleName);
            extras.putString("HYGame_Order_Id", cp_order_id);
            intent.putExtras(extras);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * One dialog is created on first use and reused afterwards, and each call updates its token.
     * If the server does not report success with a data object, the default position 1 and offset
     * 1f are used.
     */
    public void showFloatView(String access_token) {

        // The same "0" fallback for the package id as in init.
        String package_id = XmlConfigReader.readXmlValue(activity, "juhe_config.xml", "JuHe_Package_Id");
        if (package_id == null) {
            package_id = "0";
        }
        String jhFloatViewPosition = ServerConfig.jhServerUrl + "api/security/uc_position?package_id=" + package_id;

        WebApi.getInstance().fetchUrlQuiet(activity, jhFloatViewPosition, null, new ResultCallback() {
            @Override
            public void result(String res) {
                // With no response only a toast appears, and the bubble is neither created nor
                // updated.
                if (res == null) {
                    SdkUtils.showToast(activity,
                            ResourceHelper.getInstance().getStringByName(activity,
                                    "huanyu_hosturl_error"), 3);

                } else {

                    Log.d("kxd", "jhFloatViewPosition res = " + res);

                    try {
                        JSONObject jsonObj = new JSONObject(res);
                        if (jsonObj.optBoolean("success") && jsonObj.optJSONObject("data") != null) {
                            // Both values arrive as strings. An unparsable number throws an
                            // exception that the JSONException handler does not catch.
                            int jh_uc_position = Integer.parseInt(jsonObj.optJSONObject("data").optString("default_uc_position"));
                            float jh_uc_y = Float.parseFloat(jsonObj.optJSONObject("data").optString("default_uc_y"));

                            // Dialog creation and show run on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (floatView == null) {
                                        floatView = new FloatBubbleDialog(activity, jh_uc_position, jh_uc_y);
                                    }
                                    floatView.updateAccessToken(access_token);
                                    if (!floatView.isShowing()) {
                                        floatView.show();
                                    }
                                }
                            });

                        } else {

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (floatView == null) {
                                        // Position 1 and offset 1f are the fallback when the reply
                                        // is not a success with data.
                                        floatView = new FloatBubbleDialog(activity, 1, 1f);
                                    }
                                    floatView.updateAccessToken(access_token);
                                    if (!floatView.isShowing()) {
                                        floatView.show();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Returns null until a manager has been constructed.
     */
    public static GameSdkManager getInstance() {
        return instance;
    }

    private void reportInstall() {
        WebApi.getInstance().reportInstall(activity, new ResultCallback() {
            @Override
            public void result(String s) {

            }
        });
    }

    /**
     * Called by logout with true; showLoginPage resets it to false.
     */
    public void setPendingOpen(boolean pendingOpen) {
        this.pendingOpen = pendingOpen;
    }

    public void clearFloatView(Context context) {
        // Drops the reference without dismissing the dialog, so the next showFloatView builds a
        // new one.
        floatView = null;
    }

    public JSONObject getAgeTips() {
        return ageTips;
    }

    public boolean isTermsChecked() {
        return termsChecked;
    }

    /**
     * Returns the listener passed to init; logout calls its onLogoutSuccess.
     */
    public SdkListener getLogoutListener() {
        return initCallback;
    }

    public VerifyCallback getVerifyCallback() {
        return verifyCallback;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public String getAntiAddictionMsg() {
        return antiAddictionMsg;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void dismissFloatView() {
        // Dismisses on the UI thread and then drops the reference, so a later showFloatView
        // creates a fresh dialog.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (floatView != null) {
                    if (floatView.isShowing()) {
                        floatView.dismiss();
                    }
                    floatView = null;
                }
            }
        });
    }

    /**
     * On a successful logout this clears the stored policy agreement, notifies the init listener
     * and sets pendingOpen; a null response shows a toast, and a reply without success does
     * nothing.
     */
    public void logout(String access_token) {
        WebApi.getInstance().logout(activity, access_token, new ResultCallback() {
            @Override
            public void result(String res) {
                if (res == null) {
                    SdkUtils.showToast(activity,
                            ResourceHelper.getInstance().getStringByName(activity,
                                    "huanyu_hosturl_error"), 3);

                } else {

                    try {
                        JSONObject jres = new JSONObject(res);
                        if (jres.optBoolean("success")) {

                            PolicyPrefs.getInstance().setPolicyAgreed(activity, false);

                            // Uses the static instance rather than this, which is the same object
                            // only if this manager was the last one constructed.
                            GameSdkManager.getInstance().getLogoutListener().onLogoutSuccess();

                            GameSdkManager.getInstance().setPendingOpen(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens function code 6 on the UI thread, so it can be called from any thread; the extra whose
     * value equals its own key marks the request as a forum open.
     */
    public void openGameBbs(String accessToken) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                Bundle extras = new Bundle();
                extras.putInt("FUNCTION_CODE", 6);
                extras.putString("HYGame_AccessToken", accessToken);
                extras.putString("HYGame_Open_GameBBS", "HYGame_Open_GameBBS");
                intent.putExtras(extras);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });

    }
}
