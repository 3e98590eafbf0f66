/*
 * Sends form-encoded POST requests to the configured game server and downloads image assets into
 * app-private storage. Most request methods fill a map of parameters, add an MD5 "sign" from
 * buildSign, URL-encode the map with encodeParams, and hand the URL and body to a new RequestTask.
 * Every RequestTask runs on the shared single-thread executor, so requests run one at a time in
 * submission order. RequestTask posts the body, reads a 200 response into a string, and can show
 * and hide a LoadingDialog around the call. It then passes the string, or null on any failure, to
 * the caller's ResultCallback on the UI thread. getInstance must run before any request because it
 * creates that executor; downloads use their own threads and are counted in pendingDownloads.
 */
package app.login.db;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import app.callback.ResultCallback;
import app.login.LoadingDialog;
import app.util.GameSdkManager;
import app.util.SdkUtils;
import app.util.ServerConfig;

/**
 * Holds no per-instance state: every method reads its configuration from the passed Activity,
 * AppConfig and ServerConfig, and shares only the static executor and download counter.
 */
public class WebApi {
    /**
     * Created by getInstance and shared by every request method, so requests from all callers
     * queue behind each other and complete in the order they were submitted.
     */
    public static ExecutorService executor = null;
    public static WebApi instance = null;
    // Downloads started by downloadPicture that have not ended yet, whether they succeed or fail.
    public static final AtomicInteger pendingDownloads = new AtomicInteger();

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private WebApi() {
    }

    /**
     * Each null check is separate, so an executor that has been set back to null is recreated on
     * the next call even when the instance already exists.
     */
    public static WebApi getInstance() {
        if (instance == null) {
            instance = new WebApi();
        }
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return instance;
    }

    // 悬浮按钮显示的图片URL
    public String floatNormalImageUrl() {
        // The URL is rebuilt from ServerConfig.serverUrl on every call, so a changed server
        // address takes effect at once; the path is appended with no leading separator, so
        // serverUrl must end with one.
        return ServerConfig.serverUrl + "39login/images/float_normal.png";
    }

    /**
     * Built the same way as floatNormalImageUrl, differing only in the relative path, as are the
     * two methods below.
     */
    public String floatNobindImageUrl() {
        return ServerConfig.serverUrl + "39login/images/float_nobind.png";
    }

    public String floatXImageUrl() {
        return ServerConfig.serverUrl + "39login/images/x/1_03.png";
    }

    public String floatYImageUrl() {
        return ServerConfig.serverUrl + "39login/images/y/1_03.png";
    }

    /**
     * 下载静态资源
     */
    public void downloadPicture(String picUrl, final String key) {
        // 开启一个新线程，在新线程里执行联网操作
        pendingDownloads.incrementAndGet();
        // Each call gets a fresh thread rather than the shared executor, so downloads run in
        // parallel with each other and with RequestTasks. The counter is raised before the thread
        // starts, so a reader never sees zero while a download is about to begin.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The temp file doubles as a marker: after a completed download it stays next to
                // the copy named key, so later calls for the same key stop at the existence check
                // without touching the network.
                String tempName = key + ".temp";
                // Files go into a sjsdk folder under the app's private files directory, reached
                // through the activity stored in AppConfig, which must already be set when this
                // thread runs.
                String path = app.util.AppConfig.getInstance().activity.getFilesDir() + "/sjsdk";

                File dir = new File(path);
                File file = new File(dir, tempName);
                // This return comes before the try block, so its finally does not run; the counter
                // is lowered here instead to keep increments and decrements balanced.
                if (file.exists()) {
                    pendingDownloads.decrementAndGet();
                    return;
                }

                try {
                    // picUrl is read inside the anonymous Runnable, so the parameter must stay
                    // effectively final.
                    URL url = new URL(picUrl);
                    // 使用HttpURLConnection打开连接
                    HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                    urlConn.setRequestMethod("GET");
                    // Only a connect limit of 10 seconds is set; reading the body uses the
                    // connection's default read timeout.
                    urlConn.setConnectTimeout(10000);
                    urlConn.connect();
                    int code = urlConn.getResponseCode();
                    Log.d("kxd", "--------------- picUrl = " + picUrl + ", code = " + code);
                    // Any status other than 200 writes nothing, so no temp file exists and the
                    // next call for this key tries the download again.
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = urlConn.getInputStream();
                        // mkdir creates only the last path segment; the parent files directory is
                        // returned by getFilesDir and already exists.
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // Bytes go to the temp name first and are copied to the key name only
                        // after the stream has ended, so the final file appears only once the
                        // whole body has arrived.
                        FileOutputStream fos = new FileOutputStream(file);
                        int len = 0;
                        byte[] buf = new byte[1024];
                        // Reads in 1024-byte chunks until read returns -1 at end of stream,
                        // writing exactly len bytes each time so a short final chunk is not
                        // padded; each chunk length is logged.
                        while ((len = inputStream.read(buf)) != -1) {
                            Log.d("kxd", "picUrl = " + picUrl + ", len = " + len);
                            fos.write(buf, 0, len);
                        }
                        fos.close();
                        inputStream.close();

                        // 文件复制
                        FileCopyUtil.copyFile(path + "/" + tempName, path + "/" + key);
                    } else {
                        Log.d("kxd", "pic 服务启发生错误");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("kxd", "pic 网络连接错误");
                    // A partial temp file would make later calls return early.
                    file.delete();
                } finally {
                    // Runs after success, after a non-200 status and after an IOException, so each
                    // download that passed the existence check lowers the counter exactly once.
                    pendingDownloads.decrementAndGet();
                }
            }
        }).start();
    }

    /**
     * Each entry becomes key=value and the pairs are joined with &; values are URL-encoded as
     * UTF-8 while keys are appended unchanged. Pair order follows the map's iteration order, which
     * for a HashMap is unspecified. Example: {a: "x y", b: "1"} gives "a=x+y&b=1" or "b=1&a=x+y".
     */
    private String encodeParams(Map<String, String> params) {
        StringBuffer buffer = new StringBuffer();
        try {
            Set<Entry<String, String>> entries = params.entrySet();
            for (Entry<String, String> e : entries) {
                buffer.append(e.getKey());
                buffer.append("=");
                buffer.append(URLEncoder.encode(e.getValue(), "utf-8"));
                buffer.append("&");
            }
            // Removes the trailing & left by the loop. With an empty map the buffer is empty,
            // deleteCharAt(-1) throws, the catch logs it, and an empty string is returned.
            buffer.deleteCharAt(buffer.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer.toString();
    }

    /**
     * Flattens a JSON object into string values with optString before reusing the map overload. A
     * null object gives null, which RequestTask turns into the body "0".
     */
    private String encodeParams(JSONObject requestParams) {
        if (requestParams == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = requestParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, requestParams.optString(key));
        }
        return encodeParams(params);
    }

    /**
     * Signs every parameter except sign. Keys are sorted in natural String order, each key is
     * followed directly by its raw value with no separator, and the app secret is put in front
     * before MD5. Example: {b: "2", a: "1"} builds "a1b2", and the result is md5(secret + "a1b2").
     * A null value is appended as the text "null". Callers compute the sign first and put it into
     * the map afterwards.
     */
    public String buildSign(Activity activity, Map<String, String> params) {

        StringBuffer buffer = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Sorting makes the signature independent of HashMap iteration order, so it is the same no
        // matter how encodeParams orders the body.
        Collections.sort(keys);
        for (String k : keys) {
            // Skipping sign means a map that already holds a sign hashes the same as one that does
            // not.
            if ("sign".equals(k)) {
                continue;
            }
            buffer.append(k);
            buffer.append(params.get(k));
        }

        // The secret is mixed into the hash but never put into params, so it is not sent in the
        // request body.
        String secret = AppConfig.getAppSecret(activity);
        String sign = Md5Util.md5(secret + buffer.toString());

        return sign;
    }

    /**
     * Carries one HTTP POST. An AsyncTask instance can run only once, so every request method
     * builds a new task. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs on the shared executor thread.
     */
    class RequestTask extends AsyncTask<String, Integer, String> {
        private ResultCallback listener = null;
        private boolean showProgress = false;
        private String message = null;
        private Activity activity = null;
        /**
         * Set in onPreExecute and dismissed and cleared in onPostExecute, in both cases only when
         * showProgress is true.
         */
        private LoadingDialog progressDialog = null;

        /**
         * msg is used only as the dialog text when showProgress is true. listener must not be null
         * because onPostExecute calls it unconditionally.
         */
        public RequestTask(Activity activity, String msg, boolean showProgress,
                           ResultCallback listener) {
            this.listener = listener;
            this.showProgress = showProgress;
            this.activity = activity;
            this.message = msg;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the full URL and params[1] the already encoded body; every caller in
            // this class passes both.
            Log.d("SJNew", "doInBackground >>>>>>>>>>>>>>>>>>  url = " + params[0]);
            // A null body, as produced by encodeParams for a null JSON object, is replaced with
            // the literal body "0" so the write below always has bytes to send.
            if (params[1] == null) {
                params[1] = "0";
            }
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept", "application/json;charset=UTF-8");
                connection.setRequestMethod("POST");
                // setDoOutput allows the request body to be written. The body is written and
                // closed before getResponseCode, which waits for the server's reply.
                connection.setDoOutput(true);
                // Connect and read are each limited to 5 seconds; a timeout surfaces as an
                // IOException and ends with a null result.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                DataOutputStream stream = new DataOutputStream(
                        connection.getOutputStream());
                // getBytes uses the platform default charset; URL-encoded values are plain ASCII,
                // so only unencoded keys could be affected by it.
                stream.write(params[1].getBytes());
                stream.flush();
                stream.close();


                int statusCode = connection.getResponseCode();
                Log.e("SJNew", "statusCode = " + statusCode);
                // Only 200 yields a body; any other status falls through to return null without
                // reading the error stream.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int length = 0;
                    while ((length = in.read(buf)) != -1) {
                        out.write(buf, 0, length);
                    }
                    in.close();
                    out.close();
                    // The collected bytes are decoded with the platform default charset.
                    return new String(out.toByteArray());
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the successful return inside the try, so the
                // connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reached on a non-200 status or a caught exception, so the listener receives null;
            // callbacks must handle a null result.
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // onPostExecute already runs on the UI thread, so runOnUiThread executes the dismissal
            // immediately, before the listener is called below.
            if (showProgress) {
                this.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The null check covers a dialog that was never created or was already
                        // cleared.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                });
            }

            Log.e("SJNew", "onPostExecute >>>>>>>>>>>>>>>>>result = " + result);
            // Receives the response text or null, after any dialog has been dismissed.
            listener.result(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d("SJNew", "onProgressUpdate >>>>>>>>>>>>>>>>>>");
        }

        @Override
        protected void onPreExecute() {
            Log.d("SJNew", "onPreExecute >>>>>>>>>>>>>>>>>>");
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
            // shown before the request is sent; each task creates its own LoadingDialog.
            if (showProgress) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog = new LoadingDialog(activity, message);
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts a caller-built JSON object, flattened by encodeParams, to the given full URL. It adds
     * no app_id or sign and shows no dialog.
     */
    public void fetchUrl(Activity activity, String url,
                         JSONObject requestParams, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            task.executeOnExecutor(executor, url, encodeParams(requestParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }

    }

    /**
     * Builds the same task as fetchUrl, also with showProgress false, so the two calls behave
     * identically.
     */
    public void fetchUrlQuiet(Activity activity, String url,
                              JSONObject requestParams, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            task.executeOnExecutor(executor, url, encodeParams(requestParams));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }

    }

    /**
     * url is a base, and "internal/config" is appended to it directly, so it must end with a
     * separator. Unlike most requests here, the base comes from the caller rather than
     * ServerConfig.serverUrl.
     */
    public void getInternalConfig(Activity activity, String url,
                                  ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_str_initing"), true, listener);
            // App id, channel and device id are signed together; sign is put in only after
            // buildSign, so it is never part of its own hash.
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("channel", AppConfig.getChannel(activity));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, url + "internal/config",
                    requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Sends the channel under the key promote_id together with the app's version name. A dialog is
     * shown with an empty message.
     */
    public void checkVersion(Activity activity, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("promote_id", AppConfig.getChannel(activity));
            params.put("version", AppConfig.getVersionName(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "internal/checkVersion", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Signs app id, channel, device id and the phone number, and shows a dialog while the request
     * runs.
     */
    public void sendInternalSms(Activity activity, String mobile,
                                ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_start_to_getcode"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("channel", AppConfig.getChannel(activity));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("phone", mobile);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "internal/sendSms", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Sends the phone number under the key username and shows no dialog.
     */
    public void checkPhoneIsBind(Activity activity, String phone,
                                 ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("channel", AppConfig.getChannel(activity));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("username", phone);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "internal/checkPhoneIsBind", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Signs the phone and token together with the app id, channel and device id, and shows a
     * verifying dialog.
     */
    public void checkPhoneToken(Activity activity, String phone, String token,
                                ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_str_verifying"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("channel", AppConfig.getChannel(activity));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("phone", phone);
            params.put("token", token);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "internal/checkPhoneToken", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Signs only username and app id and shows no dialog.
     */
    public void logout(Activity activity, String username,
                       ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", username);
            params.put("app_id", AppConfig.getAppId(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "oauth2/logout", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Posts the caller's map unchanged: nothing is added and no sign is computed here. The caller
     * must therefore supply every field the endpoint needs, including any signature.
     */
    public void login(Activity activity, Map<String, String> params,
                      ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_start_to_login"), true, listener);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "oauth2/login", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Same pattern as login but with no try block, so any exception from the resource lookup,
     * encoding or task submission reaches the caller instead of being logged.
     */
    public void loginByDypns(Activity activity, Map<String, String> params,
                             ResultCallback listener) {
        RequestTask task = new RequestTask(activity, ResourceHelper
                .getInstance().getStringByName(activity,
                        "huanyu_str_verifying"), true, listener);

        String requestString = encodeParams(params);
        task.executeOnExecutor(executor, ServerConfig.serverUrl
                + "oauth2/dypnsapiLogin", requestString);
    }

    /**
     * Signs the access token, name, identity value and app id, and shows a verifying dialog.
     */
    public void verifyIdentity(Activity activity, String access_token,
                               String name, String identity, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_str_verifying"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", access_token);
            params.put("name", name);
            params.put("identity", identity);
            params.put("app_id", AppConfig.getAppId(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "user/identity", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Signs a map that holds only access_token, with no app id, and shows no dialog.
     */
    public void getPersonalConfig(Activity activity, String access_token,
                                  ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", access_token);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "personal/config", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());

        }

    }

    /**
     * Signs app id and order id, and shows a verifying dialog while the order is checked.
     */
    public void checkPayOrder(Activity activity, String orderId,
                              ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_str_verifying"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("order_id", orderId);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "pay/unifiedCheck", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());

        }
    }

    /**
     * sms_type is fixed to "phone_quick_login"; unlike sendInternalSms, no channel is sent.
     */
    public void sendMobileVerifyCode(Activity activity, String mobile,
                                     ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_start_to_getcode"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("phone", mobile);
            params.put("sms_type", "phone_quick_login");

            String sign = buildSign(activity, params);
            params.put("sign", sign);
            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "oauth2/sendMobileVerifyCode", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Like login, posts the caller's map unchanged, with no fields or sign added.
     */
    public void loginByMobileCode(Activity activity, Map<String, String> params,
                                  ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_start_to_login"), true, listener);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "oauth2/mobileVerifyCodeLogin", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());

        }

    }

    /**
     * Signs app id and phone and runs without a dialog.
     */
    public void checkMobile(Activity activity, String mobile,
                            ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("phone", mobile);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "oauth2/checkMobile", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * idfa is always sent as an empty string. The channel is sent under both channel and
     * promote_id, and model and OS release are read from Build.
     */
    public void reportInstall(Activity activity, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("idfa", "");
            params.put("channel", AppConfig.getChannel(activity));
            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.RELEASE);
            params.put("platform", "android");
            params.put("gamename", activity.getPackageName());
            params.put("promote_id", AppConfig.getChannel(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);
            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "data/install", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Each data.getString throws JSONException when its key is missing. The catch then logs and
     * returns before the task is executed, so no request is sent and the listener is never called.
     * server_id fills both gateway and server_id.
     */
    public void reportLogin(Activity activity, JSONObject data,
                            ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("user_id", data.getString("user_id"));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("channel", AppConfig.getChannel(activity));
            params.put("gateway", data.getString("server_id"));
            params.put("gamename", activity.getPackageName());
            params.put("server_id", data.getString("server_id"));
            params.put("server_name", data.getString("server_name"));
            params.put("role_id", data.getString("role_id"));
            params.put("role_name", data.getString("role_name"));
            params.put("role_level", data.getString("role_level"));
            // login_time is taken from the current clock at the moment the report is built, not
            // from data.
            params.put("login_time", SdkUtils.formatTime(System.currentTimeMillis(), null));
            params.put("promote_id", AppConfig.getChannel(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "data/login", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * The channel fills both promote_id and channel, gateway fills both gateway and server_id, and
     * the device id and package name are added before signing. A creating-order dialog is shown.
     */
    public void createOrder(Activity activity, String access_token,
                            String user_id, String product_name, String product_id,
                            String account, String app_order_id, String gateway,
                            String order_type, String extra, String extend, String roleId, String roleName,
                            ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_str_createorder"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("promote_id", AppConfig.getChannel(activity));
            params.put("access_token", access_token);
            params.put("user_id", user_id);
            params.put("product_name", product_name);
            params.put("product_id", product_id);
            params.put("account", account);
            params.put("app_order_id", app_order_id);
            params.put("app_name", GameSdkManager.getInstance().getAppName(activity));
            params.put("gamename", activity.getPackageName());
            params.put("gateway", gateway);
            params.put("channel", AppConfig.getChannel(activity));
            params.put("platform", "android");
            params.put("order_type", order_type);
            params.put("extra", extra);
            params.put("extend", extend);
            // version is a fixed literal, not the app's version name that checkVersion sends.
            params.put("version", "5.0.8");
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("server_id", gateway);
            params.put("role_id", roleId);
            params.put("role_name", roleName);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "pay/createOrder", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Like login, posts the caller's map unchanged, with no fields or sign added.
     */
    public void register(Activity activity, Map<String, String> params,
                         ResultCallback listener) {

        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_start_to_register"), true, listener);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "oauth2/register", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Sends the same fields as reportLogin, except that create_time is read from data instead of
     * login_time from the clock; a missing key stops the request in the same way.
     */
    public void reportLevel(Activity activity, JSONObject data,
                            ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("user_id", data.getString("user_id"));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("channel", AppConfig.getChannel(activity));
            params.put("gateway", data.getString("server_id"));
            params.put("gamename", activity.getPackageName());
            params.put("server_id", data.getString("server_id"));
            params.put("server_name", data.getString("server_name"));
            params.put("role_id", data.getString("role_id"));
            params.put("role_name", data.getString("role_name"));
            params.put("role_level", data.getString("role_level"));
            params.put("create_time", data.getString("create_time"));
            params.put("promote_id", AppConfig.getChannel(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);
            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "data/level", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Builds the same field set as reportLevel and differs only in the endpoint; a missing key in
     * data likewise sends nothing.
     */
    public void createRole(Activity activity, JSONObject data,
                           ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, "", false, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("user_id", data.getString("user_id"));
            params.put("imei", DeviceIdHelper.getDeviceId(activity));
            params.put("channel", AppConfig.getChannel(activity));
            params.put("gateway", data.getString("server_id"));
            params.put("gamename", activity.getPackageName());
            params.put("server_id", data.getString("server_id"));
            params.put("server_name", data.getString("server_name"));
            params.put("role_id", data.getString("role_id"));
            params.put("role_name", data.getString("role_name"));
            params.put("role_level", data.getString("role_level"));
            params.put("create_time", data.getString("create_time"));
            params.put("promote_id", AppConfig.getChannel(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);
            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "data/create_role", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());

        }

    }

    public void getRandomAccount(Activity activity, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_start_to_getaccount"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            // Timestamp in whole seconds, e.g. 12345678 ms gives "12345"; it is signed with the
            // app id.
            params.put("timestamp", "" + (System.currentTimeMillis() / 1000));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor, ServerConfig.serverUrl
                    + "Oauth2/randomMember", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    // 获取图形验证码
    public void fetchCaptchaImage(Activity activity, String uuid, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_start_to_getcode"), true, listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", AppConfig.getAppId(activity));
            params.put("uuid", uuid);
            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor,
                    ServerConfig.serverUrl + "oauth2/getCodeImage", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Signs phone, the caller's type string and app id.
     */
    public void sendSmsCode(Activity activity, String phone, String smsType,
                            ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity, "huanyu_str_info"),
                    true,
                    listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("type", smsType);
            params.put("app_id", AppConfig.getAppId(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor,
                    ServerConfig.serverUrl + "personal/sendSms",
                    requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }

    /**
     * Built the same way as sendSmsCode, with email in place of phone.
     */
    public void sendEmailCode(Activity activity, String email, String codeType,
                              ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity, "huanyu_str_info"),
                    true,
                    listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", email);
            params.put("type", codeType);
            params.put("app_id", AppConfig.getAppId(activity));

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor,
                    ServerConfig.serverUrl + "personal/sendEmail",
                    requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }

    }

    /**
     * The same password is sent as both newpwd and newpwd2 with the code; no app id is included in
     * the signed map.
     */
    public void resetPasswordByPhone(Activity activity, String phone,
                                     String password, String code, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_str_verifying"), true,
                    listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("newpwd", password);
            params.put("newpwd2", password);
            params.put("code", code);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor,
                    ServerConfig.serverUrl + "personal/findPwdForPhone",
                    requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }

    }

    /**
     * Built the same way as resetPasswordByPhone, with email in place of phone, and posted to the
     * email endpoint.
     */
    public void resetPasswordByEmail(Activity activity, String email,
                                     String password, String code, ResultCallback listener) {
        try {
            RequestTask task = new RequestTask(activity, ResourceHelper
                    .getInstance().getStringByName(activity,
                            "huanyu_str_verifying"), true,
                    listener);
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", email);
            params.put("newpwd", password);
            params.put("newpwd2", password);
            params.put("code", code);

            String sign = buildSign(activity, params);
            params.put("sign", sign);

            String requestString = encodeParams(params);
            task.executeOnExecutor(executor,
                    ServerConfig.serverUrl + "personal/findPwdForEmail",
                    requestString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("WebAPI", e.getMessage());
        }
    }
}
