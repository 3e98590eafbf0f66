/* Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth): one shared helper. The environment check
 * and the prefetch answer available; getLoginToken shows a dialog with the registered XML layouts, a privacy checkbox
 * and a login button, and hands out a fresh token when that button is pressed. */
package com.mobile.auth.gatewayauth;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Reporter reporter = new Reporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private TokenResultListener listener;
    private AuthUIControlClickListener clickListener;
    private AuthUIConfig uiConfig;
    private String sdkInfo;
    private boolean expandCheckedScope;
    private Dialog dialog;
    private Button loginButton;

    /** The one helper, now reporting to the given listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String info) {
        // Kept but never read in this stub, while the SDK needs this key before it will
        // authenticate.
        sdkInfo = info;
    }

    public void expandAuthPageCheckedScope(boolean expand) {
        expandCheckedScope = expand;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        clickListener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** No view configs can be added here, so there is nothing to drop. */
    public void removeAuthRegisterViewConfig() {
    }

    public String getCurrentCarrierName() {
        // A fixed carrier in this stub, while the SDK names the carrier of the device's SIM.
        return "CMCC";
    }

    public void checkEnvAvailable(int type) {
        // Always reports support here, whatever the type, SIM or network, while the SDK checks the
        // device and fails when one-key login cannot run.
        success(result("600024", "terminal supports one-key login", null));
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        // The prefetch succeeds at once without asking the carrier, unlike the SDK, and the
        // timeout is only logged.
        reporter.log("prefetch, timeout " + timeout);
        if (listener != null) listener.onTokenSuccess(getCurrentCarrierName());
    }

    /** Shows the login page on the main thread; 600001 once shown, 600000 with a new token on the login button. */
    public void getLoginToken(Context context, int timeout) {
        // The timeout argument is ignored in this stub.
        onMain(() -> {
            try {
                showPage(context);
                success(result("600001", "login page shown", null));
            } catch (RuntimeException e) {
                if (listener != null) listener.onTokenFailed(result("600002", "login page failed: " + e, null));
            }
        });
    }

    private void showPage(Context context) {
        quit();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = inflater.inflate(config.layoutId, root, false);
            root.addView(view);
            if (config.delegate != null) config.delegate.attach(view);
        }
        CheckBox privacy = new CheckBox(context);
        privacy.setOnCheckedChangeListener((box, checked) -> {
            if (clickListener != null) clickListener.onClick("700003", context, "{\"isChecked\":" + checked + "}");
        });
        root.addView(privacy);
        Button login = new Button(context);
        login.setText(uiConfig == null ? null : uiConfig.getLogBtnText());
        login.setOnClickListener(v -> {
            // Disabled while the token is handed on, as a loading state; hideLoginLoading enables it again.
            v.setEnabled(false);
            // The token is a random UUID made here, not one issued by the carrier.
            success(result("600000", "token issued", UUID.randomUUID().toString()));
        });
        root.addView(login);
        loginButton = login;
        dialog = new Dialog(context);
        dialog.setContentView(root);
        dialog.show();
    }

    public void hideLoginLoading() {
        onMain(() -> {
            if (loginButton != null) loginButton.setEnabled(true);
        });
    }

    public void quitLoginPage() {
        onMain(this::quit);
    }

    private void quit() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
        loginButton = null;
    }

    private void success(String ret) {
        reporter.log(ret);
        if (listener != null) listener.onTokenSuccess(ret);
    }

    private static String result(String code, String msg, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        if (token != null) map.put("token", token);
        return new JSONObject(map).toString();
    }

    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }

    /** The reporter that getReporter gives: logs the helper's results when enabled. */
    public static class Reporter {
        private boolean loggerEnabled;

        public void setLoggerEnable(boolean enable) {
            loggerEnabled = enable;
        }

        void log(String message) {
            if (loggerEnabled) Log.d("PhoneNumberAuthHelper", message);
        }
    }
}
