/*
 * Shows an agreement page in the container activity: a web view loads the URL from the bundle key
 * SJXY_URL, and a text view shows the title from SJXY_TITLE. JavaScript and multiple windows are
 * enabled, and default web and chrome clients are attached. onKeyDown and onBackPressed both
 * return true, reporting every key and back press as handled, so only the close button finishes
 * the activity.
 */
package app.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import app.callback.ActivityCallback;
import app.login.db.ClickGuard;

public class AgreementPage implements ActivityCallback {

    private ContainerActivity activity;

    private WebView webView;
    private Button closeButton;

    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public AgreementPage(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        activity.setContentView(getResourceId("huanyu_agreement_view", "layout"));
        closeButton = activity.findViewById(getResourceId("huanyu_argeement_close", "id"));
        ClickGuard.setSafeClickListener(closeButton, new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
        // webView
        webView = activity.findViewById(getResourceId("huanyu_argeement_webview", "id"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of passing it
        // to an external browser. The WebChromeClient gives chrome events such as JavaScript
        // dialogs a handler.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // The bundle must be non-null here. When no URL is present the page stays blank, but the
        // title is set either way.
        String sjxy_url = bundle.getString("SJXY_URL");
        String sjxy_title = bundle.getString("SJXY_TITLE");
        Log.d("kxd", "SJXY_URL = " + sjxy_url);
        TextView title = activity.findViewById(getResourceId("huanyu_argeement_title", "id"));
        title.setText(sjxy_title);
        if (sjxy_url != null) {
            webView.loadUrl(sjxy_url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
