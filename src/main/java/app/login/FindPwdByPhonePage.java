/*
 * Runs a password-reset form that proves ownership of a phone number with a text-message code. Get
 * code passes the trimmed number to LoginManager.sendPhoneCode and, on success, starts a 60-second
 * Timer whose per-second messages reach countdownHandler, which relabels the button and re-enables
 * it at zero. Confirm checks the number, code and both passwords locally, then calls
 * WebApi.resetPasswordByPhone and closes the page two seconds after a success reply. onPause and
 * onResume share countdownTimer and countdownSeconds, so a countdown stops while the page is
 * paused and continues from where it stopped. Two eye icons toggle whether each password field is
 * masked.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;

import com.huanyu.views.activitys.ContainerActivity;
import com.huanyu.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ActivityCallback;
import app.callback.FastLoginCallback;
import app.callback.ResultCallback;
import app.login.db.AppConfig;
import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.WebApi;
import app.util.SdkUtils;
import galrelix.LoginManager;

public class FindPwdByPhonePage implements ActivityCallback {
    private HYGameEditText phoneInput;
    private HYGameEditText codeInput;
    private HYGameEditText passwordInput;
    private HYGameEditText confirmPasswordInput;
    private Button getCodeButton;
    private Button cancelButton;
    private Button confirmButton;
    private ImageView passwordEyeButton;
    private ImageView confirmEyeButton;
    /**
     * The page's own activity. The handler and all callbacks go through it.
     */
    private ContainerActivity activity;
    /**
     * Non-null only while a countdown runs; onPause and the handler at zero both cancel and clear
     * it, and onResume reads null as stopped.
     */
    private Timer countdownTimer;
    /**
     * Seconds left on the button; kept through onPause so onResume can continue from it.
     */
    private int countdownSeconds;

    // Ticks once per second while the "get code" button is counting down
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ticks are dropped while activity is null.
            if (msg.arg1 == 0 && activity != null) {
                countdownSeconds--;
                // Example: from 60, the ticks show 59 down to 1, and the sixtieth tick reaches 0,
                // stops the Timer and restores the plain label.
                if (countdownSeconds <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceHelper.getInstance().getStringByName(activity, "huanyu_get_code"));
                } else {
                    // The label resource is a format pattern that receives the seconds left.
                    getCodeButton.setText(String.format(ResourceHelper.getInstance().getStringByName(activity, "huanyu_get_code_second"), countdownSeconds));
                }
            }
        }
    };

    public FindPwdByPhonePage(ContainerActivity activity, Bundle savedInstanceState){
        this.activity = activity;
        this.activity.setContentView(getResourceId("huanyu_findpwd_by_phone", "layout"));

        ImageView logo = activity.findViewById(getResourceId("huanyu_findpwd_byphone_logo","id"));
        if (AppConfig.isLandscape(activity)) {
            logo.setImageBitmap(SdkUtils.getLandscapeLogo());
        } else {
            logo.setImageBitmap(SdkUtils.getPortraitLogo());
        }
        phoneInput = activity.findViewById(getResourceId("huanyu_findpwd_byphone_et_phone", "id"));
        codeInput = activity.findViewById(getResourceId("huanyu_findpwd_byphone_et_code", "id"));
        passwordInput = activity.findViewById(getResourceId("huanyu_findpwd_byphone_et_pwd1", "id"));
        confirmPasswordInput = activity.findViewById(getResourceId("huanyu_findpwd_byphone_et_pwd2", "id"));

        // Both password fields start masked, so the first tap on either eye icon reveals the text.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        getCodeButton = activity.findViewById(getResourceId("huanyu_findpwd_byphone_bt_getCode", "id"));
        ClickGuard.setSafeClickListener(getCodeButton, () -> {
            // Disabled until the send fails or the countdown ends.
            getCodeButton.setEnabled(false);
            LoginManager.getInstance().sendPhoneCode(activity, phoneInput.getText().toString().trim(), new FastLoginCallback() {
                @Override
                public void onFailure(String errormsg) {
                    getCodeButton.setEnabled(true);
                    SdkUtils.showMessageDialog(activity, errormsg, 2, 3);
                }

                @Override
                public void onSuccess(String json) {
                    startCountdown();
                }
            });
        });

        cancelButton = activity.findViewById(getResourceId("huanyu_findpwd_byphone_bt_cancel", "id"));
        ClickGuard.setSafeClickListener(cancelButton, () -> {
            // Closes the page without setting a result.
            activity.finish();
        });

        confirmButton = activity.findViewById(getResourceId("huanyu_findpwd_byphone_bt_confirm", "id"));
        ClickGuard.setSafeClickListener(confirmButton, () -> {
            // Only the number is trimmed before the checks; the code and passwords are checked as
            // typed.
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString();
            String pwd1 = passwordInput.getText().toString();
            String pwd2 = confirmPasswordInput.getText().toString();

            // Empty is checked first, so a blank field gets the no-phone message rather than the
            // wrong-number one. trim removes only outer whitespace, so 138 1234 5678 with inner
            // spaces is 13 characters and fails the next check.
            if (phone.length() == 0) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_phone"), 2, 3);
                return;
            }
            // The number must be exactly 11 characters once trimmed, as the request sends it.
            if (phone.length() != 11) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_error_phone"), 2, 3);
                return;
            }
            // The remaining checks run in order: code, first password, second password, match,
            // then length. The first failure shows its dialog and stops.
            if (code.length() == 0) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_code"), 2, 3);
                return;
            }
            if (pwd1.length() == 0) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_password"), 2, 3);
                return;
            }
            if (pwd2.length() == 0) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_password"), 2, 3);
                return;
            }
            // Compared exactly, so a trailing space in only one field counts as a mismatch.
            if (!pwd1.equals(pwd2)) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_password_diff"), 2, 3);
                return;
            }

            // The allowed length is 6 to 20 characters inclusive: 5 or 21 is rejected, and 6 or 20
            // passes. Both bounds share one message.
            if (passwordInput.getText().toString().length() < 6 || passwordInput.getText().toString().length() > 20) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_password_length_too_short"), 2, 3);
                return;
            }

            // Number and code are trimmed for the request, while the password is sent untrimmed.
            WebApi.getInstance().resetPasswordByPhone(activity, phoneInput.getText().toString().trim(), passwordInput.getText().toString(), codeInput.getText().toString().trim()
                    , new ResultCallback() {
                @Override
                public void result(String json) {
                    // A null reply shows the host error dialog. Otherwise the reply's JSON boolean
                    // success decides the branch, and a missing key counts as false.
                    if (json == null) {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
                        return;
                    }
                    try {
                        JSONObject jsonResult = new JSONObject(json);
                        if (!jsonResult.optBoolean("success")) {
                            // Failure shows the server's msg text and leaves the form as filled
                            // in.
                            SdkUtils.showMessageDialog(activity, jsonResult.optString("msg"), 2, 3);
                        } else {
                            SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity,
                                    "huanyu_find_pwd_success"), 2, 2);

                            // Close the page two seconds after a successful reset
                            Timer timer = new Timer();
                            // The Timer runs its task on its own background thread, so finish is
                            // handed to the UI thread through runOnUiThread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.finish();
                                        }
                                    });
                                }
                            }, 2000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable reply shows fixed text instead of a resource string.
                        SdkUtils.showMessageDialog(activity, "Code JSONException", 2, 3);
                    }
                }
            });
        });

        passwordEyeButton = activity.findViewById(getResourceId("huanyu_findpwd_byphone_iv_eye1", "id"));
        ClickGuard.setSafeClickListener(passwordEyeButton, () -> {
            // Compared by identity with the shared singleton. Visible text goes back to masked
            // with the closed-eye icon; any other state, including the masked one set in the
            // constructor, becomes visible with the open-eye icon.
            if (passwordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                passwordEyeButton.setImageResource(getResourceId("huanyu_eye_close", "drawable"));
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordEyeButton.setImageResource(getResourceId("huanyu_eye_open", "drawable"));
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        confirmEyeButton = activity.findViewById(getResourceId("huanyu_findpwd_byphone_iv_eye2", "id"));
        ClickGuard.setSafeClickListener(confirmEyeButton, () -> {
            // The same toggle for the confirmation field, with its own icon.
            if (confirmPasswordInput.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                confirmEyeButton.setImageResource(getResourceId("huanyu_eye_close", "drawable"));
                confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                confirmEyeButton.setImageResource(getResourceId("huanyu_eye_open", "drawable"));
                confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Always starts from 60, so a resumed count must restore countdownSeconds after the call. The
     * first tick comes one second after the call and then once a second; each posts an arg1 == 0
     * message to countdownHandler rather than touching views from the Timer thread.
     */
    private void startCountdown() {
        countdownTimer = new Timer();
        countdownSeconds = 60;
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 0;
                countdownHandler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    @Override
    public void onResume() {
        // Restarts a countdown that onPause stopped, from the seconds it had left.
        if (countdownTimer == null && countdownSeconds > 0) {
            // startCountdown resets the count to 60, so the saved value is written back before the
            // first tick, which is a second away. Example: paused at 42, then resumed, the next
            // tick shows 41. Time spent paused is not counted.
            int left = countdownSeconds;
            startCountdown();
            countdownSeconds = left;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
        // Stops further ticks while paused. onResume restarts the countdown.
        if (countdownTimer != null) {
            // countdownSeconds is kept; clearing the timer is what lets onResume see the countdown
            // as stopped.
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only logged; the method returns false for it and for every other key.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            Log.d("kxd", "KEYCODE_BACK");
        }
        return false;
    }

    /**
     * Resolves a resource id by name and type in the activity's package; getIdentifier returns 0
     * when the name is not found.
     */
    public int getResourceId(String name, String type) {
        return  this.activity.getResources().getIdentifier(name,type,this.activity.getPackageName());
    }
}
