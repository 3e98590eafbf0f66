/*
 * The game implements these to hear of init, login, logout and payment outcomes; each failure
 * carries a code, a message and an extra string.
 */
package app.callback;

import org.json.JSONObject;

/** The game's listener, handed to GameSdkManager.init. */
public interface SdkListener {
    void onInitSuccess(JSONObject data);

    void onInitFailed(String code, String msg, String extra);

    void onLoginSuccess(JSONObject data);

    void onLogoutSuccess();

    void onPaySuccess(JSONObject data);

    void onPayFailed(String code, String msg, String extra);
}
