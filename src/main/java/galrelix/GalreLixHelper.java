/*
 * Runs the carrier one-tap login flow and its fallbacks through one shared PhoneNumberAuthHelper.
 * initAuthHelper starts an environment check whose result, possibly revised later by a number
 * prefetch, sets the isSupportGalreLix flag in app.util.AppConfig. showLoginPage then either
 * builds a portrait or landscape authorization page and requests a login token, or opens a
 * ContainerActivity screen with FUNCTION_CODE 4. A token from the page is exchanged with the
 * server for account credentials, which LoginManager then signs in with. The page's own buttons
 * lead to account login, or to a quick registration that needs the agreement checkbox, whose state
 * is tracked from UI click events.
 */
package galrelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import java.util.HashMap;
import java.util.Map;

import app.callback.AgreementCallback;
import app.callback.FastLoginCallback;
import app.callback.LoginCallback;
import app.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.login.db.AppConfig;
import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.WebApi;
import app.util.GameSdkManager;
import app.util.SdkUtils;

/**
 * Drives the carrier one-tap login page through one shared PhoneNumberAuthHelper. The environment
 * check stores its outcome in AppConfig.isSupportGalreLix, and showLoginPage reads it from
 * there.
 */
public class GalreLixHelper {
    /**
     * Public and rebound by both entry points, so every page delegate and SDK callback uses
     * whatever activity is held at the moment it runs, not the one from when it was registered.
     */
    public Activity activity;

    /**
     * Null until initAuthHelper runs. The page setup methods and requestLoginToken use it without
     * a null check, so initAuthHelper must have run before showLoginPage takes the carrier branch.
     */
    private PhoneNumberAuthHelper authHelper;
    /** 用户是否勾选了协议复选框 */
    private boolean privacyChecked;

    /**
     * Width and height in dp for the orientation the page is shown in. Written by
     * updateDisplaySize, swapped relative to the raw screen size when the page is landscape.
     */
    public int displayWidth;
    public int displayHeight;
    /**
     * Holds the activity's requested orientation from before the Android 8.0 (API 26) branch of a
     * page setup method overrides it. It is written nowhere else in this class.
     */
    private int savedOrientation;

    /**
     * Lazily created on the first getInstance call with no locking. The field is public, so it can
     * also be replaced directly.
     */
    public static GalreLixHelper instance;
    public static GalreLixHelper getInstance() {
        if (instance == null) instance = new GalreLixHelper();
        return instance;
    }

    /**
     * 初始化
     */
    public void initAuthHelper(AgreementCallback callback) {
        // The activity is read again on each init and each show, so the helper always works on the
        // one AppConfig currently holds.
        activity = app.util.AppConfig.getInstance().activity;
        // The login key comes from the imported app.login.db.AppConfig, while the activity and the
        // support flag live in the separately named app.util.AppConfig.
        String galreLixKey = AppConfig.getLoginKey(activity);
        // This listener receives the result of checkEnvAvailable at the end of the method. Both
        // outcomes call callback.onComplete exactly once, so the caller continues either way and
        // reads the flag afterwards.
        authHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Log.i("kxd", "onTokenSuccess：" + s);
                TokenRet tokenRet = TokenRet.fromJson(s);
                // The flag is set to true before the code is inspected, so any success code
                // enables the carrier page until a failed prefetch clears it.
                app.util.AppConfig.getInstance().isSupportGalreLix = true;
                // Only code 600024 starts a prefetch. The prefetch finishes after onComplete has
                // fired and can still set isSupportGalreLix back to false.
                if ("600024".equals(tokenRet.getCode())) {
                    //预取号
                    prefetchPhoneNumber(2000);
                }
                // Runs immediately, without waiting for the prefetch started above, so the caller
                // may see true even if the prefetch later fails.
                callback.onComplete();
            }
            @Override
            public void onTokenFailed(String s) {
                Log.i("kxd", "onTokenFailed：" + s);
                TokenRet tokenRet = TokenRet.fromJson(s);
                // The SDK's message is shown as a toast with level 3, and the flag is cleared so
                // showLoginPage falls back to the ContainerActivity screen.
                SdkUtils.showToast(activity, tokenRet.getMsg(), 3);
                app.util.AppConfig.getInstance().isSupportGalreLix = false;
                callback.onComplete();
            }
        });
        //设置日志可用
        authHelper.getReporter().setLoggerEnable(true);
        //添加授权秘钥
        authHelper.setAuthSDKInfo(galreLixKey);
        // All options and the key are installed before the check is started on the next lines, so
        // the check runs against a fully configured helper.
        authHelper.expandAuthPageCheckedScope(true);
        //检测环境（类型 2）
        authHelper.checkEnvAvailable(2);
    }

    /**
     * The branch depends only on the flag at call time. For example, with the flag true on a
     * landscape activity it calls setupLandscapeLoginPage and then requestLoginToken(2000). With
     * the flag false it opens ContainerActivity with FUNCTION_CODE 4, the same screen
     * gotoPhoneLogin uses, but without quitting an auth page.
     */
    public void showLoginPage() {
        activity = app.util.AppConfig.getInstance().activity;
        Log.d("kxd", "HYGameSettings.instance().isSupportGalreLix = "+app.util.AppConfig.getInstance().isSupportGalreLix);
        // Reset on every showing, so quick registration stays blocked until a 700003 click event
        // reports the box as checked.
        privacyChecked = false;
        if (app.util.AppConfig.getInstance().isSupportGalreLix) {
            // Orientation is decided by app.login.db.AppConfig.isLandscape, not by the display
            // rotation that updateDisplaySize reads.
            boolean isLandscape = AppConfig.isLandscape(activity);
            if (isLandscape) setupLandscapeLoginPage();
            else setupPortraitLoginPage();
            // The token request comes after the UI config, so the page it launches uses the
            // layouts just registered.
            requestLoginToken(2000);
        }
        else {
            // Guarded because the fallback path can be reached when initAuthHelper never ran.
            // Detaching the listener stops a token listener from an earlier showing from receiving
            // further results.
            if (authHelper != null) authHelper.setAuthListener(null);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 4);
            intent.putExtras(bundle);
            intent.setClass(activity, ContainerActivity.class);
            activity.startActivity(intent);
            // Passing 0 for both animations opens the screen without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 竖屏超级登录页面
     */
    private void setupPortraitLoginPage() {
        //授权页点击事件监听
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            // Only code 700003 is handled. Its JSON carries the checkbox state under isChecked,
            // and optBoolean yields false if the key is absent.
            @Override
            public void onClick(String code, Context context, String jsonStr){
                Log.d("kxd", "UIClickListener, code = " + code + ", jsonStr = " + jsonStr);
                if (code.equals("700003")) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        //协议复选框是否处于选中状态
                        privacyChecked = json.optBoolean("isChecked");
                    } catch (JSONException e) {
                        // A payload that is not valid JSON is rethrown unchecked from inside the
                        // SDK's click callback.
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        // Clears the XML and view configs registered by an earlier showing, possibly in the other
        // orientation, so they are not kept alongside the layouts added below.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        //Xml自定义页面

        int direction = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only on Android 8.0 (API 26): the host activity is forced to sensor portrait and the
        // page is told to follow it. On every other version the page itself gets SENSOR_PORTRAIT
        // and the activity's orientation is left alone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            //3：按 Activity 当前请求的方向计算
            direction = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // On the API 26 branch, BEHIND is resolved to the activity's requested orientation, which
        // was just set to sensor portrait, so both branches yield portrait dimensions.
        updateDisplaySize(direction);

        //Logo
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_logo"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Uses the portrait logo bitmap when SdkUtils has one, otherwise keeps the
                        // layout's own image. Margins are then zeroed.
                        ImageView imageView = (ImageView) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_bt_logo"));
                        if (SdkUtils.getPortraitLogo() != null)
                            imageView.setImageBitmap(SdkUtils.getPortraitLogo());
                        // The cast assumes the logo view's parent in that layout is a
                        // RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        params.topMargin = 0;
                        params.leftMargin = 0;
                    }
                })
                .build());

        // A loginType of 0 adds a layout with both an account-login and a quick-login button. Any
        // other value adds only an account-login text link.
        if (app.util.AppConfig.getInstance().loginType == 0) {
            //登录
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_logintype_all"), new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            Button accountLoginBtn = (Button) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_account_login"));
                            Button quickLoginBtn = (Button) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_quicklogin"));
                            // Each button leaves the page through gotoAccountLogin or quickLogin.
                            // quickLogin keeps the page open when the agreement is unchecked.
                            ClickGuard.setSafeClickListener(accountLoginBtn, new Runnable() {
                                @Override
                                public void run() {
                                    gotoAccountLogin();
                                }
                            });
                            ClickGuard.setSafeClickListener(quickLoginBtn, new Runnable() {
                                @Override
                                public void run() {
                                    quickLogin();
                                }
                            });
                        }
                    })
                    .build());
        }
        else {//添加切换账号按钮
            //登录
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_logintype_account"), new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            TextView accountLoginBtn = (TextView) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_logintype_account_tv_account_login"));
                            ClickGuard.setSafeClickListener(accountLoginBtn, new Runnable() {
                                @Override
                                public void run() {
                                    gotoAccountLogin();
                                }
                            });
                        }
                    })
                    .build());
        }
        //slogan
        final String carrierName = authHelper.getCurrentCarrierName();
        // Final so the slogan delegate below can capture it. It is computed once here, when the
        // page is configured, not when the view is created.
        final String slogan;
        // Any carrier name other than CMCC or CUCC, including an unrecognised one, gets the ctcc
        // prefix. Each prefix is followed by the same tip1 string. The name must be non-null,
        // since equals is called on it.
        if (carrierName.equals("CMCC"))
            slogan = ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_cmcc")+
                    ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_tip1");
        else if (carrierName.equals("CUCC"))
            slogan = ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_cucc")+
                    ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_tip1");
        else
            slogan = ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_ctcc")+
                    ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_tip1");
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_slogan"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        TextView textView = (TextView) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_tv_slogan"));
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        // 120 dp below the top in portrait, against 88 dp in the landscape layout.
                        params.topMargin = SdkUtils.dpToPx(activity, 120);
                        textView.setText(slogan);
                    }
                })
                .build());
        // The SDK's built-in logo and slogan are hidden because the XML layouts above draw their
        // own. The checkbox stays visible because quickLogin depends on its state. The page is a
        // centred 334 by 334 dialog, not attached to the bottom. Its orientation is set last from
        // direction.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                //标题栏
                .setNavHidden(true)
                .setCheckboxHidden(false)
                //授权页Logo
                .setLogoHidden(true)
                //授权页slogan
                .setSloganHidden(true)
                .setSloganTextSizeDp(12)
                //授权页切换方式
                .setSwitchAccHidden(true)
                //授权页手机号
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumberSizeDp(28)
                .setNumFieldOffsetY(32)
                //授权页背景
                .setPageBackgroundPath("huanyu_bg_white_corner_all")
                //协议
                .setAppPrivacyOne("《用户协议》", GameSdkManager.getInstance().getAgreementUrl())
                .setAppPrivacyTwo("《隐私政策》\n", GameSdkManager.getInstance().getPolicyUrl())
                .setPrivacyConectTexts(new String[]{"", "和"})
                .setPrivacyOperatorIndex(2)
                .setAppPrivacyColor(ResourceHelper.getColorByName(activity,"huanyu_gray1"),
                        ResourceHelper.getColorByName(activity,"huanyu_text2"))
                .setUncheckedImgDrawable(activity.getResources().getDrawable(ResourceHelper.getInstance().getDrawableId(activity,"huanyu_bt_not_agree")))
                .setCheckedImgDrawable(activity.getResources().getDrawable(ResourceHelper.getInstance().getDrawableId(activity,"huanyu_bt_agree")))
                .setPrivacyOffsetY(165)
                .setPrivacyTextSizeDp(12)
                .setDialogWidth(334)
                .setDialogHeight(334)
                .setDialogBottom(false)
                //授权页进出动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                //登录按钮
                .setLogBtnText(ResourceHelper.getInstance().getStringByName(activity, "huanyu_str_yyslogin_yjdl"))
                .setLogBtnWidth(278)//设置登录按钮宽度
                .setLogBtnHeight(40)//设置登录按钮高度
                .setLogBtnOffsetY(106)
                .setLogBtnTextColor(ResourceHelper.getColorByName(activity, "huanyu_white"))
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnBackgroundPath("huanyu_pns_login")
                //其他
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setScreenOrientation(direction)
                .create());
    }

    /**
    * 横屏超级登录页面
    */
    private void setupLandscapeLoginPage() {
        //授权页点击事件监听
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            // Same checkbox tracking as in portrait. Code 700004 is matched but does nothing, so
            // its events are only logged.
            @Override
            public void onClick(String code, Context context, String jsonStr){
                Log.d("kxd", "UIClickListener, code = " + code + ", jsonStr = " + jsonStr);
                if (code.equals("700003")) {//协议
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        privacyChecked = object.optBoolean("isChecked");
                    } catch (JSONException e) {
                        // Invalid JSON in a checkbox event is rethrown unchecked, as in portrait.
                        throw new RuntimeException(e);
                    }
                } else if (code.equals("700004")) {
                }
            }
        });

        // Removes configs from any earlier showing before the landscape layouts are added, for the
        // same reason as in portrait.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        //Xml自定义页面

        int direction = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // On API 26 only, the activity is forced to sensor landscape and the page follows it
        // through BEHIND. Elsewhere the page is given SENSOR_LANDSCAPE directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            savedOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            //3：按 Activity 当前请求的方向计算
            direction = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        // Resolves to a landscape orientation on both branches, so displayWidth receives the
        // larger screen dimension.
        updateDisplaySize(direction);

        //Logo
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_logo"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Uses the landscape logo bitmap when present. Otherwise the layout's
                        // default image is kept.
                        ImageView imageView = (ImageView) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_bt_logo"));
                        if (SdkUtils.getLandscapeLogo() != null)
                            imageView.setImageBitmap(SdkUtils.getLandscapeLogo());
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        params.topMargin = 0;
                        params.leftMargin = 0;
                    }
                })
                .build());

        // The same loginType rule as in portrait: 0 shows both buttons, anything else shows only
        // the account link.
        if (app.util.AppConfig.getInstance().loginType == 0) {
            //登录
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_logintype_all"), new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            Button accountLoginBtn = (Button) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_account_login"));
                            Button quickLoginBtn = (Button) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_quicklogin"));
                            ClickGuard.setSafeClickListener(accountLoginBtn, new Runnable() {
                                @Override
                                public void run() {
                                    gotoAccountLogin();
                                }
                            });
                            ClickGuard.setSafeClickListener(quickLoginBtn, new Runnable() {
                                @Override
                                public void run() {
                                    quickLogin();
                                }
                            });
                        }
                    })
                    .build());
        }
        else {//添加切换账号按钮
            //登录
            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                    .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_logintype_account"), new AbstractPnsViewDelegate() {
                        @Override
                        public void onViewCreated(View view) {
                            TextView accountLoginBtn = (TextView) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_logintype_account_tv_account_login"));
                            ClickGuard.setSafeClickListener(accountLoginBtn, new Runnable() {
                                @Override
                                public void run() {
                                    gotoAccountLogin();
                                }
                            });
                        }
                    })
                    .build());
        }
        //slogan
        final String carrierName = authHelper.getCurrentCarrierName();
        final String slogan;
        // Same carrier fallback as in portrait: anything but CMCC or CUCC uses the ctcc string.
        if (carrierName.equals("CMCC"))
            slogan = ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_cmcc")+
                    ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_tip1");
        else if (carrierName.equals("CUCC"))
            slogan = ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_cucc")+
                    ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_tip1");
        else
            slogan = ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_ctcc")+
                    ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_yys_tip1");
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceHelper.getInstance().getLayoutId(activity, "huanyu_yyslogin_slogan"), new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        TextView textView = (TextView) findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_yyslogin_tv_slogan"));
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
                        // A smaller top margin than portrait's 120 dp, to match the shorter 280 dp
                        // dialog.
                        params.topMargin = SdkUtils.dpToPx(activity, 88);
                        textView.setText(slogan);
                    }
                })
                .build());
        // Differs from portrait in its layout. The number, privacy text and login button are
        // shifted 67 dp on X. The number has no Y offset, the button is 240 dp wide at Y 74, and
        // the privacy text sits at Y 133 with left gravity, inside a 434 by 280 dialog.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                //标题栏
                .setNavHidden(true)
                .setCheckboxHidden(false)
                //授权页Logo
                .setLogoHidden(true)
                //授权页slogan
                .setSloganHidden(true)
                .setSloganTextSizeDp(12)
                //授权页切换方式
                .setSwitchAccHidden(true)
                //授权页手机号
                .setNumberFieldOffsetX(67)
                .setNumberLayoutGravity(Gravity.CENTER)
                .setNumberSizeDp(28)
                .setNumFieldOffsetY(0)
                //授权页背景
                .setPageBackgroundPath("huanyu_bg_white_corner_all")
                //协议
                .setAppPrivacyOne("《用户协议》", GameSdkManager.getInstance().getAgreementUrl())
                .setAppPrivacyTwo("《隐私政策》\n", GameSdkManager.getInstance().getPolicyUrl())
                .setPrivacyConectTexts(new String[]{"", "和"})
                .setPrivacyOperatorIndex(2)
                .setAppPrivacyColor(ResourceHelper.getColorByName(activity,"huanyu_gray1"),
                        ResourceHelper.getColorByName(activity,"huanyu_text2"))
                .setUncheckedImgDrawable(activity.getResources().getDrawable(ResourceHelper.getInstance().getDrawableId(activity,"huanyu_bt_not_agree")))
                .setCheckedImgDrawable(activity.getResources().getDrawable(ResourceHelper.getInstance().getDrawableId(activity,"huanyu_bt_agree")))
                .setPrivacyOffsetX(67)
                .setPrivacyOffsetY(133)
                .setPrivacyTextSizeDp(12)
                .setDialogWidth(434)
                .setDialogHeight(280)
                .setDialogBottom(false)
                //授权页进出动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                //登录按钮
                .setLogBtnText(ResourceHelper.getInstance().getStringByName(activity, "huanyu_str_yyslogin_yjdl"))
                .setLogBtnWidth(240)//设置登录按钮宽度
                .setLogBtnHeight(40)//设置登录按钮高度
                .setLogBtnOffsetY(74)
                .setLogBtnOffsetX(67)
                .setLogBtnLayoutGravity(Gravity.CENTER)
                .setLogBtnTextColor(ResourceHelper.getColorByName(activity, "huanyu_white"))
                .setLogBtnBackgroundPath("huanyu_pns_login")
                //其他
                .setProtocolGravity(Gravity.LEFT)
                .setScreenOrientation(direction)
                .create());
    }

    /**
     * Only the six fixed orientation constants override the display rotation. Any other value,
     * such as unspecified, keeps the rotation the display currently reports.
     */
    protected void updateDisplaySize(int screenOrientation)
    {
        // Both sizes are converted to dp before any swap, so displayWidth and displayHeight are in
        // dp.
        int screenHeight = SdkUtils.pxToDp(activity.getApplicationContext(), SdkUtils.getScreenHeight(activity.getApplicationContext()));
        int screenWidth = SdkUtils.pxToDp(activity.getApplicationContext(), SdkUtils.getScreenWidth(activity.getApplicationContext()));

        // This default is used only when the orientation below is not one of the landscape or
        // portrait constants.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // BEHIND is replaced by the activity's current requested orientation, which the API 26
        // branch sets just before calling here.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND)
            screenOrientation = activity.getRequestedOrientation();

        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            // Forcing ROTATION_90 selects the swapped branch below. For example, a 360 by 780 dp
            // screen with SENSOR_LANDSCAPE gives displayWidth 780 and displayHeight 360.
            rotation = Surface.ROTATION_90;
        }
        else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
            // ROTATION_180 selects the unswapped branch. The same 360 by 780 dp screen with
            // SENSOR_PORTRAIT keeps displayWidth 360 and displayHeight 780.
            rotation = Surface.ROTATION_180;
        }

        switch (rotation) {
            case Surface.ROTATION_0 :
            case Surface.ROTATION_180 :
                displayWidth = screenWidth;
                displayHeight = screenHeight;
                break;
            case Surface.ROTATION_90 :
            case Surface.ROTATION_270 :
                displayWidth = screenHeight;
                displayHeight = screenWidth;
                break;
        }
    }

    /**
     * Replaces any earlier auth listener, then opens the page with the given timeout. Every later
     * result of that page arrives at this listener until it is set to null.
     */
    private void requestLoginToken(int timeout) {
        //请求登录
        authHelper.setAuthListener(new TokenResultListener() {
            // Can fire more than once for one request. 600001 is only logged, 600000 hands the
            // token to exchangeTokenForUser, and any other code is ignored.
            @Override
            public void onTokenSuccess(final String ret) {
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(ret);
                    //拉起授权页成功
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("kxd", "唤起授权页成功："+ret);
                    }
                    //获取token成功后，进行登录
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i("kxd", "获取token成功");
                        exchangeTokenForUser(tokenRet.getToken());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every failure code ends in gotoPhoneLogin, after the SDK's loading indicator is
            // hidden.
            @Override
            public void onTokenFailed(final String ret) {
                //授权页调起失败或获取token失败
                Log.e("kxd", "获取token失败：" + ret);
                authHelper.hideLoginLoading();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    "700000".equals(tokenRet.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //切换到免密登录
                gotoPhoneLogin();
            }
        });
        //请求登录，拉起授权页面
        authHelper.getLoginToken(activity, timeout);
    }

    //免密登录
    private void gotoPhoneLogin() {
        // Opens the fallback screen with FUNCTION_CODE 4, then closes the auth page. The listener
        // is cleared last, so results from the closed page no longer reach this helper.
        Log.d("kxd", "gotoPhoneLogin ------ ");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 4);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        //授权页退出
        authHelper.quitLoginPage();
        //清理关键信息
        authHelper.setAuthListener(null);
    }

    //账号密码登录
    private void gotoAccountLogin() {
        // Same sequence as gotoPhoneLogin, with FUNCTION_CODE 1 selecting the account login
        // screen.
        Log.d("kxd", "accountLoginBtClick ------ ");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", 1);
        intent.putExtras(bundle);
        intent.setClass(activity, ContainerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        //授权页退出
        authHelper.quitLoginPage();
        //清理关键信息
        authHelper.setAuthListener(null);
    }

    /**
     * 快速注册
     */
    private void quickLogin() {
        Log.d("kxd", "quickLoginClick ------ ");
        // privacyChecked is true only after a 700003 event with isChecked true since the last
        // showLoginPage. Otherwise a message dialog is shown and the page stays open.
        if (!privacyChecked) {
            SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_agree_toast"), 2, 3);
        } else {
            LoginManager.getInstance().fastLogin(activity, new FastLoginCallback() {
                @Override
                public void onSuccess(String username) {
                    // The success path closes the page and shows UI, so it is posted to the main
                    // thread in case fastLogin reports from another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The welcome string is a format resource filled with the username,
                            // looked up through the activity held by app.util.AppConfig.
                            SdkUtils.showToast(activity, String.format(ResourceHelper.getInstance().getStringByName(app.util.AppConfig.getInstance().activity, "huanyu_welcome_back"), username), 1);
                            //授权页退出
                            authHelper.quitLoginPage();
                            //清理关键信息
                            authHelper.setAuthListener(null);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    // On failure only a toast is shown, and the auth page stays open.
                    SdkUtils.showToast(activity, message, 3);
                }
            });
        }
    }

    /**
     * 运营商一键登录
     * @param token 运营商返回的登录 token
     */
    private void exchangeTokenForUser(String token) {
        // The token goes under the key code together with app_id and promote_id. sign is added
        // last, so buildSign sees only the first three entries.
        Map<String, String> data = new HashMap<>();
        data.put("code", token);
        data.put("app_id", AppConfig.getAppId(activity));
        data.put("promote_id", AppConfig.getChannel(activity));
        data.put("sign", WebApi.getInstance().buildSign(activity, data));
        WebApi.getInstance().loginByDypns(activity, data, new ResultCallback() {
            @Override
            public void result(String result) {
                // A null response is dropped silently, leaving the auth page open.
                if (result == null) return;

                try {
                    JSONObject json = new JSONObject(result);
                    // Both success true and a data object are required. Otherwise the server's msg
                    // is toasted, or an empty string if msg is missing.
                    if (!json.optBoolean("success") || json.optJSONObject("data") == null) {
                        SdkUtils.showToast(activity, json.optString("msg"), 3);
                        return;
                    }

                    JSONObject userData = json.optJSONObject("data");
                    // optString turns any missing field into an empty string, which is then passed
                    // on to LoginManager.login unchanged.
                    String username = userData.optString("username");
                    String password = userData.optString("password");
                    boolean isNew = userData.optBoolean("is_new");
                    // Only when is_new is true are the username and password passed to
                    // SdkUtils.saveAccountScreenshot with this label.
                    if (isNew) SdkUtils.saveAccountScreenshot(activity, username, password, "运营商登录");
                    LoginManager.getInstance().login(activity, username, password, userData.optString("user_id"), userData.optString("access_token"), userData.optString("isbindphone"), userData.optString("isidentity"),"1", new LoginCallback() {
                        @Override
                        public void onFailure(String message) {
                            // Posted to the main thread because the toast is UI work and the login
                            // callback may not arrive on it.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkUtils.showToast(activity, message, 3);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String username, String password, String userId, String accessToken,
                                      String isBindPhone, String isIdentity) {
                            // The page is closed and its listener cleared only after a successful
                            // login. On failure the page remains for another attempt.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SdkUtils.showToast(activity, String.format(ResourceHelper.getInstance().getStringByName(app.util.AppConfig.getInstance().activity,"huanyu_welcome_back"),username), 1);
                                    //授权页退出
                                    authHelper.quitLoginPage();
                                    //清理关键信息
                                    authHelper.setAuthListener(null);
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    // A response that is not valid JSON is logged and reported with a fixed toast
                    // text.
                    e.printStackTrace();
                    SdkUtils.showToast(activity, "GalreLix JSONException", 3);
                }
            }
        });
    }

    /**
     * Prefetch with the given timeout. Its result overwrites isSupportGalreLix, so a failed prefetch
     * disables one-tap login even after the environment check passed.
     */
    private void prefetchPhoneNumber(int timeout) {
        //预取号，结果决定是否支持运营商一键登录
        authHelper.accelerateLoginPage(timeout, new PreLoginResultListener() {
            @Override
            public void onTokenSuccess(final String ret) {
                Log.e("kxd", "预取号成功: " + ret);
                app.util.AppConfig.getInstance().isSupportGalreLix = true;

            }

            @Override
            public void onTokenFailed(final String vendor, final String ret) {
                Log.e("kxd", "预取号失败：, " + ret);
                // The vendor argument is not used. The cleared flag affects only the next
                // showLoginPage call, not a page already shown.
                app.util.AppConfig.getInstance().isSupportGalreLix = false;
            }
        });
    }

}
