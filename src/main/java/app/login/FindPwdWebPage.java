/*
 * Hosts a WebView that loads the server's forget-password path and bridges it to native actions.
 * The constructor wires a close button and an in-page back button. It installs a WebViewClient
 * that hands QQ, tel: and off-server http(s) links to other apps while keeping server-host pages
 * in the view. It also installs a WebChromeClient that shows the back button once a finished page
 * has history to return to. Page script reaches this object through the "android" JavaScript
 * interface to set the title, close the activity or ask to call a number. The call path stores the
 * number in phoneNumber, then either calls directly or requests CALL_PHONE with request code 39
 * and completes in onRequestPermissionsResult.
 */
package app.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.util.SdkUtils;
import app.util.ServerConfig;
import app.callback.ActivityCallback;
import permission.PermissionChecker;
import request.PermissionRequester;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class FindPwdWebPage implements ActivityCallback {
    private ContainerActivity activity;

    private WebView webView;
    private Button backButton;
    private Button closeButton;
    private TextView titleView;

    public FindPwdWebPage(ContainerActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        activity.setContentView(getResourceId("huanyu_find_pwd_view", "layout"));
        titleView = activity.findViewById(getResourceId("huanyu_find_pwd_title", "id"));
        closeButton = activity.findViewById(getResourceId("huanyu_find_pwd_close", "id"));
        ClickGuard.setSafeClickListener(closeButton, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });

        backButton = activity.findViewById(getResourceId("huanyu_find_pwd_bt_back", "id"));
        ClickGuard.setSafeClickListener(backButton, new Runnable() {
            @Override
            public void run() {
                // Goes back only when the WebView has history; with none, the tap does nothing.
                if(webView.canGoBack()){
                    webView.goBack();
                }
            }
        });
        // Starts hidden because the first page has no history; onProgressChanged shows it once a
        // later page finishes loading. INVISIBLE rather than GONE keeps its space in the layout.
        backButton.setVisibility(View.INVISIBLE);
        webView = activity.findViewById(getResourceId("huanyu_find_pwd_webview", "id"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The path is appended directly, so ServerConfig.serverUrl must end with a slash for the
        // request to reach the intended path.
        webView.loadUrl(ServerConfig.serverUrl + "center/forgetpassword");

        // Replaces the plain client set above. Returning true keeps a URL out of the WebView;
        // falling through to super lets the WebView load it itself.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("kxd", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading == url : " + url);
                if(url.startsWith("mqqwpa:")
                        || url.startsWith("mqq:")
                        || url.startsWith("mqqapi:")) {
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
                        return true;
                    }
                }

                // Opens the dialer with the number, where the user confirms the call; ACTION_DIAL
                // needs no permission.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }

                // Web links whose host differs from the server's open in an external app. Links on
                // the server host, and any other scheme, fall through and load here.
                if ((url.startsWith("http:") || url.startsWith("https:")) && !isServerUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Back-button visibility is refreshed only when a load completes, so while a page
                // is loading the button keeps its previous state.
                if (newProgress == 100) {
                    if(webView.canGoBack()) {

                        backButton.setVisibility(View.VISIBLE);
                    }else {

                        backButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("kxd", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onHideCustomView() {
                Log.i("kxd", "setWebChromeClient onHideCustomView");
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                Log.i("kxd", "setWebChromeClient onShowCustomView");
            }
        });

        // These settings are applied after the earlier ones and win where they differ:
        // multiple-window support ends up off although it was turned on above.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir creates each private directory under the app's data folder if it does not exist
        // yet.
        String appCachePath = activity.getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(activity.getDir("databases",
                Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(activity.getDir("geolocation",
                Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Page script can call the @JavascriptInterface methods below as android.startTitle(json)
        // and so on. The object stays registered for every page the view loads.
        webView.addJavascriptInterface(this, "android");

    }

    /**
     * Compares hosts case-insensitively, so a link to the server host written in upper case counts
     * as the server while a subdomain does not. If serverUrl has no host the result is false, so
     * every http(s) link opens externally.
     */
    private boolean isServerUrl(String url) {
        String serverHost = Uri.parse(ServerConfig.serverUrl).getHost();
        String host = Uri.parse(url).getHost();
        return serverHost != null && serverHost.equalsIgnoreCase(host);
    }

    /**
     * True when at least one installed activity accepts ACTION_VIEW for the given URI.
     */
    private boolean canResolveUrl(Context context, String uri) {
        Uri webpage = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(context.getPackageManager()) != null){
            return true;
        }
        return false;
    }

    /**
     * Requests immersive full screen with layout behind the hidden bars and marks the navigation
     * bar translucent; startCallPhone runs it after showing the dialog.
     */
    @SuppressLint("NewApi")
    protected void hideSystemUi() {
        int	systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(systemUiVisibility);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the whole page instead of stepping back in WebView history; only the
        // on-screen back button walks that history. Other keys return true.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            activity.finish();
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Set by startCallPhone and read when the call starts, either at once or after the permission
     * result, so it holds the number from the latest startCallPhone call.
     */
    private String phoneNumber;
    private String[] callPermissions = new String[]{Manifest.permission.CALL_PHONE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasAllGranted = grantResults.length > 0;
        Log.e("kxd","orbit requestCode = " + requestCode);
        switch (requestCode) {
            // 39 is the request code startCallPhone passes to PermissionRequester.
            case 39:
                // An empty grantResults (an interrupted request) counts as refused.
                for (int grant : grantResults) {
                    Log.d("kxd", "orbit grant = " + grantResults);
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        hasAllGranted = false;
                        break;
                    }
                }

                // ACTION_CALL places the call without going through the dialer, which is why
                // CALL_PHONE had to be granted first.
                if (hasAllGranted) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    activity.startActivity(intent);
                } else {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_warning_permission_call_phone"), 3, 3);
                }
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void startCallPhone(final String json) {
       Log.d("kxd", "startCallPhone = " + json);
        // Bridge calls arrive off the UI thread, so the dialog is built and the system UI hidden
        // through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject object = new JSONObject(json);
                    // optString yields an empty string when phone is absent, and no format is
                    // checked, so the call intent may carry an empty tel: URI.
                    phoneNumber = object.optString("phone");
                    Dialog dialog =new AlertDialog.Builder(activity).setMessage("即将拨打客服电话:"+object.optString("phone")).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Asks for CALL_PHONE only if it is not yet granted; the request path
                            // then finishes in onRequestPermissionsResult under request code 39.
                            if (PermissionChecker.checkSelfPermission(activity, callPermissions[0])
                                    != PackageManager.PERMISSION_GRANTED) {
                                PermissionRequester.requestPermissions(activity, callPermissions, 39);
                                Log.d("kxd", "orbit 1");
                            } else {
                                Log.d("kxd", "orbit 2");
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + phoneNumber));
                                activity.startActivity(intent);
                            }
                        }
                    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);//设置窗口不可获取焦点，不可輸入
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try block, so the system bars are hidden even when the JSON fails
                // to parse and no dialog appears.
                hideSystemUi();
            }
        });
    }

    @JavascriptInterface
    public void startLoginOut(String arg) {
        Log.d("kxd", "startLoginOut = " + arg);
        // The argument is only logged; any call closes the page.
        activity.finish();
    }

    @JavascriptInterface
    public void startTitle(final String json) {
        Log.d("kxd", "title = " + json);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(json);
                    // getString throws JSONException when title is absent; the exception is caught
                    // and the current title stays unchanged.
                    titleView.setText(object.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resolves layout and view ids by name in the host package; returns 0 for an unknown name.
     */
    public int getResourceId(String name, String type){
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
