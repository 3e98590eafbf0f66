/*
 * Runs a two-second countdown on the container activity, then logs in with the first stored
 * account, giving the user a chance to switch accounts instead. The constructor loads and sorts
 * the users, picks the first one and starts a worker thread. That thread ticks every 100 ms and
 * updates the countdown text on the UI thread. When the loop ends it posts to loginHandler: 0 if
 * switch was tapped, 1 otherwise. Message 1 hides the layout and either logs in or falls back, and
 * every fallback goes through exitLogin. Back keys and back presses are reported as handled, so
 * the countdown cannot be dismissed.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.Collections;
import java.util.List;

import app.callback.ActivityCallback;
import app.callback.LoginCallback;
import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.UserStore;
import app.util.GameSdkManager;
import app.util.SdkRecord;
import app.util.SdkUtils;
import galrelix.LoginManager;
import galrelix.PolicyPrefs;

public class AutoLoginPage implements ActivityCallback{
	
	private ContainerActivity activity;

    private TextView accountView;
    private TextView countdownView;
    private TextView switchView;
    private RelativeLayout loginLayout;
    private ImageView loadingView;

    /**
     * Sorted by SdkRecord's natural ordering, so that ordering decides which account the page logs
     * in with.
     */
    private List<SdkRecord> accounts;
    private SdkRecord account;

    /**
     * Tick counter changed only by the worker thread: 0 to 20, one step per 100 ms, then reset to
     * 0.
     */
    private int countdown = 0;
    /**
     * Volatile because the click handler sets it on the UI thread while the worker loop reads it
     * every tick; without it the loop might never see the change.
     */
    private volatile boolean switchPressed = false;

	public AutoLoginPage(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
		activity.setContentView(getResourceId("huanyu_auto_login_view","layout"));
        accountView = activity.findViewById(getResourceId("huanyu_auto_login_account","id"));
        countdownView = activity.findViewById(getResourceId("huanyu_auto_login_tv","id"));
        loadingView = activity.findViewById(getResourceId("huanyu_auto_login_iv_loading","id"));
        // A linear, endlessly repeating 2-second full turn around the view's centre serves as a
        // loading spinner.
        Animation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        loadingView.setAnimation(rotateAnimation);
        // switch button
        loginLayout = activity.findViewById(getResourceId("huanyu_auto_login_rl1","id"));
        switchPressed = false;//默认未选中
        switchView = activity.findViewById(getResourceId("huanyu_auto_login_tv_switch","id"));
        ClickGuard.setSafeClickListener(switchView, new Runnable() {
            @Override
            public void run() {
                // The worker loop sees this flag on its next check, within about 100 ms. The
                // stored policy agreement is also set to not agreed.
                switchPressed = true;
                PolicyPrefs.getInstance().setPolicyAgreed(activity,false);
            }
        });
        accounts = UserStore.getInstance().getAllUsersWithTourists();
        // When no list is returned, account stays null; the countdown still runs, and loginOrExit
        // then falls back to exitLogin.
        if(accounts != null){
            Collections.sort(accounts);
            account = accounts.get(0);
            accountView.setText(String.format(activity.getResources().getString(getResourceId("huanyu_auto_login_account","string")), account.getName()));
            // An account whose stored password is "0" is never logged in automatically. The page
            // goes straight to the login page, and the return skips starting the countdown thread.
            if(account.getPassword().equals("0")){
                exitLogin();
                return;
            }
        }
        // 2 秒倒计时，期间可切换账号
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trace: tick 0 shows "2", tick 10 (about 1 s) shows "1" and tick 19 shows the
                // final message. After the 20th increment the loop ends, about 2 s in, unless
                // switchPressed ends it sooner.
                while (countdown < 20 && !switchPressed){
                    if(countdown == 0){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countdownView.setText(String.format(activity.getResources().getString(getResourceId("huanyu_auto_login_countdown","string")), "2"));
                            }
                        });
                    }
                    if(countdown == 10){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countdownView.setText(String.format(activity.getResources().getString(getResourceId("huanyu_auto_login_countdown","string")), "1"));
                            }
                        });
                    }
                    if(countdown == 19){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countdownView.setText(activity.getResources().getString(getResourceId("huanyu_auto_login_msg","string")));
                            }
                        });
                    }
                    countdown ++;
                    try {
                        // An interrupt only cuts one sleep short, and the loop goes on counting.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                countdown = 0;
                // The result is handed to loginHandler so that view changes and the login call
                // happen on the handler's thread, not on this worker.
                if(switchPressed){
                    Message msg = new Message();
                    msg.what = 0;
                    loginHandler.sendMessage(msg);
                }else {
                    Message msg = new Message();
                    msg.what = 1;
                    loginHandler.sendMessage(msg);
                }
            }
        }).start();
	}

	public int getResourceId(String name,String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

    /**
     * Finishes this page, marks a pending open on GameSdkManager and asks it to show the login
     * page. The switch path, the "0"-password path and failed logins all end here.
     */
    private void exitLogin(){
        activity.finish();
        GameSdkManager.getInstance().setPendingOpen(true);
        GameSdkManager.getInstance().showLoginPage();
    }

    /**
     * The "0" check is repeated because this can be reached with a null account or after the
     * constructor's early check was skipped.
     */
    private void loginOrExit() {
        if(account == null || account.getPassword().equals("0")) {
            exitLogin();
        }else{
            loginWithAccount();
        }
    }

    private void loginWithAccount() {
        // Both outcomes move to the UI thread before touching toasts or the activity. A failure
        // shows the server message at the bottom (position 3) and exits to the login page. A
        // success shows a welcome toast at the top (position 1) and finishes only this page.
        LoginManager.getInstance().login(activity,account.getName(),account.getPassword(), new LoginCallback() {
            @Override
            public void onFailure(final String message) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkUtils.showToast(activity,message,3);
                        exitLogin();
                    }
                });
            }

            @Override
            public void onSuccess(final String username, final String password, final String userId, final String accessToken, final String isBindPhone, final String isIdentity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SdkUtils.showToast(activity, String.format(ResourceHelper.getInstance().getStringByName(activity,"huanyu_welcome_back"),username),1);
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Bound to the constructing thread's looper, so the worker's messages are handled there rather
     * than on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    exitLogin();
                    break;
                case 1:
                    loginLayout.setVisibility(View.INVISIBLE);
                    loginOrExit();
                    break;
                case 3:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    };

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
