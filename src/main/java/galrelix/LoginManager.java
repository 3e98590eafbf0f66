/*
 * Sends the login screens' account requests and turns each reply into callbacks. Each request map
 * starts from newParams, gets its own fields and is signed last; the reply goes through failure,
 * which picks out the error, and data, which picks out the payload. A granted login, by password
 * or by SMS code, ends in the nine-argument login, which saves the account, records the shared
 * session, tells the game's listener and then calls back. Register and the code senders only call
 * back; fastLogin chains random account, register and login.
 */
package galrelix;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.FastLoginCallback;
import app.callback.LoginCallback;
import app.callback.ResultCallback;
import app.login.db.AppConfig;
import app.login.db.DeviceIdHelper;
import app.login.db.ResourceHelper;
import app.login.db.UserStore;
import app.login.db.WebApi;
import app.util.GameSdkManager;
import app.util.SdkUtils;

/**
 * The account requests of the login screens. Replies come back on the main thread as JSON
 * (success, msg, data): no reply fails with huanyu_hosturl_error, success false fails with msg.
 * Every successful login is stored, recorded as the session and told to the game.
 */
public class LoginManager {

    /**
     * Created lazily on the first call; the session and the captcha uuid last as long as it does.
     */
    private static LoginManager instance;
    /**
     * Holds the keys username, user_id and access_token; each login overwrites all three.
     */
    private final Map<String, String> session = new HashMap<String, String>();
    /**
     * Set by fetchCaptcha and sent with the next register that has a captcha; a newer fetch
     * replaces it.
     */
    private String captchaUuid = "";

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The current login (username, user_id, access_token); empty before a login and after clear().
     */
    public Map<String, String> getSession() {
        // Returns the live map, so callers see later logins, and their own changes alter it.
        return session;
    }

    private Map<String, String> newParams(Activity activity) {
        Map<String, String> params = new HashMap<String, String>();
        // AppConfig here is the one in app.login.db, read through static calls, not the run-time
        // AppConfig in app.util; every request carries these three base fields.
        params.put("app_id", AppConfig.getAppId(activity));
        params.put("channel", AppConfig.getChannel(activity));
        params.put("imei", DeviceIdHelper.getDeviceId(activity));
        return params;
    }

    private Map<String, String> sign(Activity activity, Map<String, String> params) {
        // The sign is computed over the map as it stands at this call and added to it, so every
        // other field must be put first.
        params.put("sign", WebApi.getInstance().buildSign(activity, params));
        return params;
    }

    /**
     * The failure message of a reply, or null when it succeeded.
     */
    private String failure(Activity activity, String res) {
        // Three outcomes: null or non-JSON text gives the huanyu_hosturl_error string,
        // {"success":false,"msg":"taken"} gives taken, and {"success":true} gives null.
        try {
            if (res != null) {
                JSONObject json = new JSONObject(res);
                // A failed reply without msg yields an empty message, which is still non-null, so
                // callers still treat it as a failure.
                return json.optBoolean("success") ? null : json.optString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error");
    }

    private JSONObject data(String res) {
        try {
            // Missing, non-object or unparsable data all give an empty object, so optString
            // lookups on it return their defaults instead of throwing.
            JSONObject data = new JSONObject(res).optJSONObject("data");
            return data != null ? data : new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void login(Activity activity, String username, String password, LoginCallback cb) {
        // isPhone "0" marks a password login; loginWithCode passes "1".
        Map<String, String> params = newParams(activity);
        params.put("username", username);
        params.put("password", password);
        WebApi.getInstance().login(activity, sign(activity, params), loggedIn(activity, username, password, "0", cb));
    }

    /**
     * Finishes the login that a reply grants; the reply's username and password, where it has
     * them, stand before the ones given.
     */
    private ResultCallback loggedIn(Activity activity, String username, String password, String isPhone, LoginCallback cb) {
        return new ResultCallback() {
            @Override
            public void result(String res) {
                String error = failure(activity, res);
                if (error != null) {
                    cb.onFailure(error);
                    return;
                }
                // With data {"user_id":"7","access_token":"t"} the typed username and password are
                // kept, since optString falls back only when a key is absent.
                JSONObject data = data(res);
                login(activity, data.optString("username", username), data.optString("password", password), data.optString("user_id"),
                        data.optString("access_token"), data.optString("isbindphone"), data.optString("isidentity"), isPhone, cb);
            }
        };
    }

    /**
     * A login that the server has already granted: stores the account, records the session,
     * tells the game, then calls back.
     */
    public void login(Activity activity, String username, String password, String userId, String accessToken,
                      String isBindPhone, String isIdentity, String isPhone, LoginCallback cb) {
        Log.d("kxd", "login success, username = " + username + ", user_id = " + userId);
        // The account is stored before the session changes, and the game hears of the login before
        // the screen's callback, so the screen's follow-up sees both done.
        UserStore.getInstance().saveUser(username, password, "0", isBindPhone, isPhone, isIdentity);
        app.util.AppConfig.getInstance().userId = userId;
        // Any granted login also marks the policy as agreed.
        PolicyPrefs.getInstance().setPolicyAgreed(activity, true);
        session.put("username", username);
        session.put("user_id", userId);
        session.put("access_token", accessToken);
        // The game gets a JSONObject built from the session map, with the keys the example reads
        // for access_token and user_id.
        GameSdkManager.getInstance().getLogoutListener().onLoginSuccess(new JSONObject(session));
        cb.onSuccess(username, password, userId, accessToken, isBindPhone, isIdentity);
    }

    /**
     * Registers a random account and logs in with it; the account is saved as a screenshot.
     */
    public void fastLogin(Activity activity, FastLoginCallback cb) {
        // Each step runs only in the previous step's success callback; any failure ends the chain
        // with that step's message.
        fetchRandomAccount(activity, new LoginCallback() {
            @Override
            public void onSuccess(String username, String password, String userId, String accessToken, String isBindPhone, String isIdentity) {
                // A null captcha sends no code or uuid, and quick true saves the screenshot.
                register(activity, username, password, null, true, new LoginCallback() {
                    @Override
                    public void onSuccess(String username, String password, String userId, String accessToken, String isBindPhone, String isIdentity) {
                        // Logging in with the just-registered pair records the session and tells
                        // the game; the caller gets only the username.
                        login(activity, username, password, new LoginCallback() {
                            @Override
                            public void onSuccess(String username, String password, String userId, String accessToken, String isBindPhone, String isIdentity) {
                                cb.onSuccess(username);
                            }

                            @Override
                            public void onFailure(String errorMsg) {
                                cb.onFailure(errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        cb.onFailure(errorMsg);
                    }
                });
            }

            @Override
            public void onFailure(String errorMsg) {
                cb.onFailure(errorMsg);
            }
        });
    }

    /**
     * A captcha goes with the uuid of the last fetchCaptcha; quick accounts are saved as a
     * screenshot.
     */
    public void register(Activity activity, String username, String password, String captcha, boolean quick, LoginCallback cb) {
        Map<String, String> params = newParams(activity);
        params.put("username", username);
        params.put("password", password);
        // Without a captcha neither code nor uuid is sent.
        if (captcha != null) {
            params.put("code", captcha);
            params.put("uuid", captchaUuid);
        }
        WebApi.getInstance().register(activity, sign(activity, params), new ResultCallback() {
            @Override
            public void result(String res) {
                String error = failure(activity, res);
                if (error != null) {
                    cb.onFailure(error);
                    return;
                }
                if (quick) {
                    SdkUtils.saveAccountScreenshot(activity, username, password, "快速登录");
                }
                // A registration is not a login: no session, no game callback, an empty token and
                // flags of 0; callers that want a session call login next, as fastLogin does.
                cb.onSuccess(username, password, data(res).optString("user_id"), "", "0", "0");
            }
        });
    }

    /**
     * Calls back with the "data:image/png;base64,..." text of a new captcha.
     */
    public void fetchCaptcha(Activity activity, FastLoginCallback cb) {
        // The uuid is set before the request, so a register sent in the meantime already uses the
        // new one.
        captchaUuid = UUID.randomUUID().toString();
        WebApi.getInstance().fetchCaptchaImage(activity, captchaUuid, new ResultCallback() {
            @Override
            public void result(String res) {
                String error = failure(activity, res);
                if (error != null) {
                    cb.onFailure(error);
                } else {
                    try {
                        // On success the reply's top-level data string is handed on, not the data
                        // object.
                        cb.onSuccess(new JSONObject(res).optString("data"));
                    } catch (JSONException e) {
                        cb.onFailure(e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * A random account that is free to register, for the register form.
     */
    public void fetchRandomAccount(Activity activity, LoginCallback cb) {
        WebApi.getInstance().getRandomAccount(activity, new ResultCallback() {
            @Override
            public void result(String res) {
                String error = failure(activity, res);
                if (error != null) {
                    cb.onFailure(error);
                    return;
                }
                JSONObject data = data(res);
                // Only username and password are filled in; the id and token are empty and the
                // flags 0.
                cb.onSuccess(data.optString("username"), data.optString("password"), "", "", "0", "0");
            }
        });
    }

    private ResultCallback codeSent(Activity activity, FastLoginCallback cb) {
        return new ResultCallback() {
            @Override
            public void result(String res) {
                String error = failure(activity, res);
                if (error != null) {
                    cb.onFailure(error);
                } else {
                    // Success passes the whole reply text, not just its data.
                    cb.onSuccess(res);
                }
            }
        };
    }

    public void sendVerifyCode(Activity activity, String phone, FastLoginCallback cb) {
        WebApi.getInstance().sendMobileVerifyCode(activity, phone, codeSent(activity, cb));
    }

    public void sendPhoneCode(Activity activity, String phone, FastLoginCallback cb) {
        // Phone and email codes for password recovery both go out with the purpose findpwd;
        // sendVerifyCode sends no purpose.
        WebApi.getInstance().sendSmsCode(activity, phone, "findpwd", codeSent(activity, cb));
    }

    public void sendEmailCode(Activity activity, String email, FastLoginCallback cb) {
        WebApi.getInstance().sendEmailCode(activity, email, "findpwd", codeSent(activity, cb));
    }

    /**
     * Logs in with a phone and its SMS code; an account without a password is stored with "0".
     */
    public void loginWithCode(Activity activity, String phone, String code, LoginCallback cb) {
        Map<String, String> params = newParams(activity);
        params.put("phone", phone);
        params.put("code", code);
        // The phone is used as the username and "0" as the password unless the reply supplies
        // them; isPhone is "1".
        WebApi.getInstance().loginByMobileCode(activity, sign(activity, params), loggedIn(activity, phone, "0", "1", cb));
    }
}
