/*
 * Runs a web payment page inside a ContainerActivity. The constructor reads order and role details
 * from the Bundle, sets up the WebView and at once asks the server to create an order. On a good
 * reply, the server's order id replaces the one passed in, and a store URL is either sent through
 * TransMsgManager or loaded in the WebView. The close button, the back key and page script all run
 * checkOrderAndFinish, which asks the server for the order state, reports the result to the game's
 * listener and finishes the activity.
 */
package app.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.Timer;
import java.util.TimerTask;

import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.WebApi;
import app.login.db.AppConfig;
import app.transmsg.TransMsgManager;
import app.util.GameSdkManager;
import app.util.SdkUtils;
import app.util.ServerConfig;
import app.callback.ActivityCallback;
import app.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWebPage implements ActivityCallback {

	/**
	 * This field is static, so the anonymous clients and callbacks below, and any later instance,
	 * all use the activity passed to the most recent constructor.
	 */
	private static ContainerActivity activity;
	private WebView webView;
	private String productName;
	private String productId;
	private String productPrice;
	private String accessToken;
	private String orderId;
	private String roleId;
	private String roleName;
	private String serverId;
	private String userId;
	private String productExtends;
	private String roleLevel;
	private Button closeButton;
	
	@SuppressLint("JavascriptInterface")
	public PayWebPage(ContainerActivity activity, Bundle value) {
		PayWebPage.activity = activity;
		// The layout must be set before the findViewById calls below, or they return null.
		activity.setContentView(getResId("huanyu_function_view", "layout"));
		accessToken = value.getString("HYGame_AccessToken");
		productName = value.getString("HYGame_Product_Name");
		productId = value.getString("HYGame_Product_Id");
		productPrice = value.getString("HYGame_Product_Price");
		productExtends = value.getString("HYGame_Product_Extends");
		roleId = value.getString("HYGame_Role_Id");
		roleLevel = value.getString("HYGame_Role_Level");
		roleName = value.getString("HYGame_Role_Name");
		serverId = value.getString("HYGame_Server_Id");
		userId = value.getString("HYGame_User_Id");
		// This is the initial order id. startPayment overwrites it with the server's id, and the
		// close paths read the field when they run, so they check the server's id.
		orderId = value.getString("HYGame_Order_Id");
		closeButton = activity.findViewById(getResId("huanyu_function_bt_close",
				"id"));
		ClickGuard.setSafeClickListener(closeButton, new Runnable() {
			@Override
			public void run() {
				checkOrderAndFinish(orderId);
			}
		});
		webView = activity.findViewById(getResId("huanyu_function_webview",
				"id"));
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("kxd", "setWebViewClient shouldOverrideUrlLoading" + " == url : " + url);
				// Payment app schemes are handed to the installed app, or the user is asked to install it
				if (url.startsWith("alipay")) {
					if (!SdkUtils.isAppInstalled(activity,"com.eg.android.AlipayGphone")) {
						Log.d("kxd", "alipay not installed");
						new AlertDialog.Builder(activity).setMessage(ResourceHelper.getInstance().getStringByName(activity,"huanyu_install_alipay"))
								.setPositiveButton(ResourceHelper.getInstance().getStringByName(activity,"huanyu_install_now"), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										Uri uri = Uri.parse("https://d.alipay.com");
										activity.startActivity(new Intent("android.intent.action.VIEW", uri));

									}
								}).setNegativeButton(ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_cancel"),null).show();
					}
					else {
						Log.d("kxd", "alipay installed");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						PayWebPage.activity.startActivity(intent);
					}
					return true;
				}else if(url.startsWith("weixin")){
					 if(SdkUtils.isAppInstalled(activity,"com.tencent.mm")){
						Log.d("kxd", "weixin installed");
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						PayWebPage.activity.startActivity(intent);
						return true;
					}
					else {
						Log.d("kxd", "weixin not installed");
						new AlertDialog.Builder(activity).setMessage(ResourceHelper.getInstance().getStringByName(activity,"huanyu_install_weixin"))
								.setPositiveButton(ResourceHelper.getInstance().getStringByName(activity,"huanyu_install_now"), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										Uri uri = Uri.parse("https://weixin.qq.com");
										activity.startActivity(new Intent("android.intent.action.VIEW", uri));

									}
								}).setNegativeButton(ResourceHelper.getInstance().getStringByName(activity,"huanyu_str_cancel"),null).show();
						return true;
					}

				}

				try {
					// UnionPay links
					if (url.startsWith("upwrp://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						PayWebPage.activity.startActivity(intent);
						return true;
					}
				}catch (Exception e){
					return false;
				}
				// Any other URL falls through to the default handling, which lets the WebView load
				// it.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.i("kxd", "setWebViewClient onPageFinished");

			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onHideCustomView() {
				Log.i("kxd", "setWebChromeClient onHideCustomView");
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsAlert");
				return super.onJsAlert(null, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				Log.i("kxd", "setWebChromeClient onJsConfirm");
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				Log.i("kxd", "setWebChromeClient onShowCustomView");
			}
		});
		WebSettings wSet = webView.getSettings();
		// Script must be on for the page to call the android bridge registered below.
		wSet.setJavaScriptEnabled(true);
		wSet.setJavaScriptCanOpenWindowsAutomatically(true);
		wSet.setAllowFileAccess(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setUseWideViewPort(true);
		wSet.setSupportMultipleWindows(false);
		wSet.setAppCacheEnabled(true);
		wSet.setDomStorageEnabled(true);
		wSet.setGeolocationEnabled(true);
		wSet.setAppCacheMaxSize(Long.MAX_VALUE);
		wSet.setAppCachePath(activity.getDir("appcache", 0).getPath());
		wSet.setDatabasePath(activity.getDir("databases", 0).getPath());
		wSet.setGeolocationDatabasePath(activity.getDir("geolocation", 0).getPath());
		wSet.setPluginState(WebSettings.PluginState.ON_DEMAND);
		// Exposes closeWebView and payResult to page script under the name android. It is
		// registered before startPayment, so it is in place before any pay page loads.
		webView.addJavascriptInterface(this,"android");
		startPayment();
	}

	/**
	 * If TransMsgManager initialises, the pay URL is sent through it and the activity finishes
	 * 2000 ms later, with the task cancelling its own timer. If it does not initialise, the URL is
	 * loaded in the WebView instead.
	 */
	private void openPayUrl(String payUrl){
		if(TransMsgManager.getInstance().init(activity)) {
			TransMsgManager.getInstance().sendMsg(payUrl);
			Toast.makeText(activity,"msg send",Toast.LENGTH_LONG).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					activity.finish();
				}
			}, 2000);
		}else{
			Log.d("kxd","QcpTransMsgSDK init fail");
			webView.loadUrl(payUrl);
		}
	}

	private void startPayment(){
		// For example, a price of "6" gives the extras "sjpay:6".
		String payExtras = "sjpay:" + productPrice;
		activity.getPackageName();
		String payChannel = "sjpay";
		WebApi.getInstance().createOrder(activity, accessToken, userId, productName, productId, productPrice, orderId, serverId, payChannel, payExtras, productExtends, roleId, roleName,  new ResultCallback() {
			@Override
			public void result(String res) {
				// A null reply shows the host error dialog and leaves the page open with nothing
				// loaded.
				if(res ==null) {
					SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
					return;
				}
				try{
					JSONObject jsonData = new JSONObject(res);
					boolean isSuccess = jsonData.optBoolean("success");
					// A reply counts only when success is true and a data object is present;
					// otherwise the server's msg is shown.
					if(!isSuccess || jsonData.optJSONObject("data") == null){
						SdkUtils.showMessageDialog(activity, jsonData.optString("msg"),2, 3);
					}else{
						orderId = jsonData.optJSONObject("data").optString("order_id");
						String payUrl = ServerConfig.serverUrl + "store/index?orderId=" + orderId;
						Log.d("kxd","url = " + payUrl);
						// The WebView must be used on the UI thread, so loading is posted there.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// AppConfig decides between sending the URL through
								// TransMsgManager and loading it in this page.
								if(AppConfig.isYunPayOpen(activity)){
									Log.d("kxd","HYGameAppInfo.getYunPayFlag(activity) == true");
									openPayUrl(payUrl);
								}else {
									Log.d("kxd","HYGameAppInfo.getYunPayFlag(activity) == false");
									webView.loadUrl(payUrl);
								}
							}
						});
					}
				}catch (JSONException e){
					e.printStackTrace();
					SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
				}
			}
		});
	}

    @JavascriptInterface
	 public void closeWebView(String arg) {
	  Log.d("kxd","nimbus js closeWebView = "+ arg);
      checkOrderAndFinish(orderId);
	}

	@JavascriptInterface
	public void payResult(String arg) {
		Log.d("kxd","nimbus js payResult = "+ arg);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onDestroy() {
		TransMsgManager.getInstance().release(activity);
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key checks the order state before closing the page
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			checkOrderAndFinish(orderId);
			return false;
		}
		return true;
	}

	/**
	 * A reply that is not JSON is treated as an empty object and so counts as a failure. Only
	 * success true with code 201 reports onPaySuccess with code "0", for example
	 * {"success":true,"code":201}. Success true with any other code, or success false, reports
	 * onPayFailed with "-1" and the server msg. In every non-null case the WebView is torn down
	 * and the activity finished.
	 */
	private void checkOrderAndFinish(String orderId){
		WebApi.getInstance().checkPayOrder(activity, orderId, new ResultCallback() {

			@Override
			public void result(String res) {
				// A null reply shows the error dialog and does not finish, so the user can try
				// closing again.
				if(res ==null) {
					SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
					return;
				}
				Log.d("kxd","checkOrderSuccess res = " + res);
				JSONObject jsonData;
				try {
					try {
						jsonData = new JSONObject(res);
					} catch (JSONException e) {
						jsonData = new JSONObject();
					}
					if (jsonData.optBoolean("success")){
						if(jsonData.optInt("code")==201){
							JSONObject data = new JSONObject();
							data.put("code","0");
							data.put("msg","close web pay");
							GameSdkManager.getInstance().getLogoutListener().onPaySuccess(data);
							SdkUtils.showToast(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_function_success"), 3);
						}else {
							GameSdkManager.getInstance().getLogoutListener().onPayFailed("-1",jsonData.optString("msg"),"");
						}
					}else {
						GameSdkManager.getInstance().getLogoutListener().onPayFailed("-1",jsonData.optString("msg"),"");
					}
					// Teardown is posted to the UI thread because WebView calls must happen there.
					// webView is set to null so a second close skips the teardown.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d("kxd","before finish ------ ");
							if (webView!=null){
								webView.stopLoading();
								webView.setWebChromeClient(null);
								webView.setWebChromeClient(null);
								webView.destroy();
								webView = null;
							}
							activity.finish();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
	}

	/**
	 * Looks up a resource id by name in the activity's package. getIdentifier returns 0 if no
	 * resource of that name exists.
	 */
	public int getResId(String name, String type) {
		return activity.getResources().getIdentifier(name, type,
				activity.getPackageName());
	}


}
