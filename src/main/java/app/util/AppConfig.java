/*
 * Holds one shared, lazily created set of public fields that the SDK's classes read and write
 * directly, with no locking or checks. Fields stay false, 0 or null until something sets them;
 * LoginManager writes userId on each login, and CloudGameChecker reads activity.
 */
package app.util;

import android.app.Activity;

/**
 * The SDK's run-time state: what init, the server config and the game's role reports set.
 */
public class AppConfig {

    private static AppConfig instance;

    /**
     * Must be set before CloudGameChecker runs, since both of its methods read it.
     */
    public Activity activity;
    public boolean deviceLogin;
    public boolean simulatorRegister;
    public boolean showTerms;
    public boolean showRealName;
    public boolean localMobileLogin;
    public boolean isCaptcha;
    public boolean isAlertTerms;
    public boolean isShowBubbles;
    public int activityExchangeNum;
    public int registerType;
    public int loginType;
    public boolean initialized;
    public boolean floatBubbleEnabled;
    public boolean isSupportGalreLix;
    public String serverId;
    public String roleId;
    public String roleName;
    public String serverName;
    public String roleLevel;
    public String userId;
    public String createTime;
    public String appId;
    public String packageId;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
