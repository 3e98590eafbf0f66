/*
 * Runs every SDK screen in one activity: onCreate builds the page object for the FUNCTION_CODE
 * extra, and each later callback is passed to it. A code with no page finishes the activity and
 * leaves page null, which is why every forwarder checks it. The page exists from onCreate on, so
 * it sees start, resume, pause and destroy in the activity's own order.
 */
package com.huanyu.views.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import app.callback.ActivityCallback;
import app.login.AgeFitPage;
import app.login.AgreementPage;
import app.login.AutoLoginPage;
import app.login.DefaultLoginView;
import app.login.DeviceVerificationPage;
import app.login.FindPwdByEmailPage;
import app.login.FindPwdByPhonePage;
import app.login.FindPwdByServerPage;
import app.login.FindPwdMethodsPage;
import app.login.FindPwdWebPage;
import app.login.PayWebPage;
import app.login.PhoneLoginView;
import app.login.RealNameView;
import app.login.RegisterView;
import app.login.UpdateView;
import app.login.UserCenterView;

/**
 * Hosts every SDK screen: the int extra FUNCTION_CODE picks the page, and the activity's calls
 * are handed on to it.
 */
public class ContainerActivity extends Activity {

    private ActivityCallback page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // No extras, or extras without the key, both give 0, which falls to the default branch.
        int code = extras == null ? 0 : extras.getInt("FUNCTION_CODE");
        Log.d("kxd", "ContainerActivity FUNCTION_CODE = " + code);
        // Each page is built with this activity and the same extras, so values a caller puts
        // beside FUNCTION_CODE reach the page; CloudGameChecker, for example, sends 1 and gets
        // DefaultLoginView.
        switch (code) {
            case 1:
                page = new DefaultLoginView(this, extras);
                break;
            case 2:
                page = new RegisterView(this, extras);
                break;
            case 3:
                page = new AgreementPage(this, extras);
                break;
            case 4:
                page = new PhoneLoginView(this, extras);
                break;
            case 5:
                page = new FindPwdWebPage(this, extras);
                break;
            case 6:
                page = new UserCenterView(this, extras);
                break;
            case 7:
                page = new PayWebPage(this, extras);
                break;
            case 8:
                page = new RealNameView(this, extras);
                break;
            case 9:
                page = new AutoLoginPage(this, extras);
                break;
            case 10:
                page = new DeviceVerificationPage(this, extras);
                break;
            case 11:
                page = new AgeFitPage(this, extras);
                break;
            case 12:
                page = new FindPwdMethodsPage(this, extras);
                break;
            case 13:
                page = new FindPwdByPhonePage(this, extras);
                break;
            case 14:
                page = new FindPwdByEmailPage(this, extras);
                break;
            case 15:
                page = new FindPwdByServerPage(this, extras);
                break;
            case 16:
                page = new UpdateView(this, extras);
                break;
            default:
                // An unknown code such as 0 or 17 closes the screen at once.
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        // The activity's own step runs first, then the page's; onStart, onResume and onPause all
        // follow this order.
        super.onStart();
        if (page != null) {
            page.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            page.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Here the page goes first, so it can release what it holds before the activity is
        // destroyed.
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results and permission answers reach the page after the activity's default handling.
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (page != null) {
            page.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * A page that returns true keeps the key; otherwise the activity handles it, so back ends in
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The page is asked first; the activity's default key handling runs only if the page
        // declines.
        if (page != null && page.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (page != null && page.onBackPressed()) {
            return;
        }
        // The default back handling finishes the activity, closing the screen.
        super.onBackPressed();
    }
}
