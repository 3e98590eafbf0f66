/*
 * Keeps the SDK's server base URLs and the file root in static fields that the rest of the SDK
 * reads. initServerUrls reads the hosts from the XML config files, then requests the internal
 * config from the first channel host and, if that fails, from the second, setting serverUrl and
 * passing the reply to the caller. It also starts a check of the aggregation hosts that sets
 * jhServerUrl. initRootPath creates the external sjsdk directory separately.
 */
package app.util;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.callback.FastLoginCallback;
import app.callback.ResultCallback;

import app.login.db.ResourceHelper;
import app.login.db.UrlChecker;
import app.login.db.WebApi;
import app.login.db.XmlConfigReader;

public class ServerConfig {

    /**
     * Empty until initServerUrls has a channel host result; once set it always ends with "/".
     */
    public static String serverUrl = "";
    public static String userCenterUrl = "http://usercenter.example";
    /**
     * Used as the aggregation base until the URL check replaces it.
     */
    public static String jhServerUrl = "https://sdk.primary.example/";
    /**
     * Set by initRootPath to the app's external files directory.
     */
    public static String rootPath = "";

    public static void initRootPath(Activity activity) {
        // mkdir creates only the last level, and its result is not checked.
        rootPath = activity.getExternalFilesDir(null).getPath();
        Log.d("kxd", "HYGameSDK_File_Root_Path = " + rootPath);
        String sjsdkPath = rootPath + "/sjsdk";
        File sjsdkDir = new File(sjsdkPath);
        if (!sjsdkDir.exists()) {
            sjsdkDir.mkdir();
        }
    }

    public static void initServerUrls(Activity activity, FastLoginCallback callback) {

        String juheAppId = XmlConfigReader.readXmlValue(activity, "juhe_config.xml", "JuHe_AppId");
        Log.d("kxd", "juheAppId = " + juheAppId);
        AppConfig.getInstance().appId = juheAppId;

        String hosturl1 = XmlConfigReader.readXmlValue(activity, "channel_config.xml", "Channel_HY_URL1");
        String hosturl2 = XmlConfigReader.readXmlValue(activity, "channel_config.xml", "Channel_HY_URL2");
        List<String> hosturl = Arrays.asList(hosturl1, hosturl2);
        String jh_hosturl1 = "https://sdk.primary.example/";
        String jh_hosturl2 = "https://sdk.backup.example/";
        List<String> jh_hosturl;
        // A missing app id or "0" selects the default host pair; any other id is inserted after
        // the sdk prefix in both host names, so id 42 gives sdk42 on the primary and on the backup
        // domain.
        if (juheAppId == null) {
            jh_hosturl = Arrays.asList(jh_hosturl1, jh_hosturl2);
        } else {
            if (juheAppId.equals("0")) {
                jh_hosturl = Arrays.asList(jh_hosturl1, jh_hosturl2);
            } else {
                jh_hosturl = Arrays.asList("https://sdk" + juheAppId + ".primary.example/", "https://sdk" + juheAppId + ".backup.example/");
            }
        }
        // The user center URL is replaced only when the channel config provides one.
        String _usercenterurl = XmlConfigReader.readXmlValue(activity, "channel_config.xml", "Channel_HY_USERCENTER_URL");
        if (_usercenterurl != null) {
            userCenterUrl = _usercenterurl;
        }

        // 先用第一个地址去请求
        WebApi.getInstance().getInternalConfig(activity, hosturl.get(0), new ResultCallback() {
            @Override
            public void result(String res) {
                if (res == null) {
                    // 第一个地址请求失败，则用第二个地址去请求
                    WebApi.getInstance().getInternalConfig(activity, hosturl.get(1), new ResultCallback() {
                        @Override
                        public void result(String res1) {
                            if (res1 == null) {
                                // 第二个地址请求失败，则用第一个地址
                                if (!hosturl1.endsWith("/")) {
                                    serverUrl = hosturl1 + "/";
                                } else {
                                    serverUrl = hosturl1;
                                }
                                Log.d("kxd", "1 SERVER_URL_USE = " + serverUrl);
                                callback.onFailure("");

                                SdkUtils.showToast(activity,
                                        ResourceHelper.getInstance().getStringByName(activity,
                                                "huanyu_hosturl_error"), 3);
                            } else {
                                // 第二个地址请求成功，则用第二个地址
                                if (!hosturl.get(1).endsWith("/")) {
                                    serverUrl = hosturl.get(1) + "/";
                                } else {
                                    serverUrl = hosturl.get(1);
                                }
                                callback.onSuccess(res1);
                            }
                        }
                    });

                } else {
                    // 第一个地址请求成功，则用第一个地址
                    if (!hosturl.get(0).endsWith("/")) {
                        serverUrl = hosturl.get(0) + "/";
                    } else {
                        serverUrl = hosturl.get(0);
                    }
                    callback.onSuccess(res);
                }
            }
        });

        // 聚合地址检测
        UrlChecker.getInstance().checkUrls(activity, jh_hosturl, new FastLoginCallback() {
            @Override
            public void onSuccess(String url) {
                // 聚合地址正常
                jhServerUrl = url;
                Log.d("kxd", "0 JH_SERVER_URL_USE = " + jhServerUrl);
            }

            @Override
            public void onFailure(String errorMsg) {
                // 聚合地址不正常，用默认的

                jhServerUrl = jh_hosturl1;
                Log.d("kxd", "1 JH_SERVER_URL_USE = " + jhServerUrl);
            }
        });

    }
}
