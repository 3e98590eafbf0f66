/*
 * Runs a screen that confirms this device with a text-message code sent to a phone number taken
 * from the launching intent. The constructor inflates the layout, masks the number for display and
 * wires the back, get-code and confirm buttons. Get code asks WebApi to send the code and, on a
 * success reply, starts a 60-second Timer whose ticks are posted to countdownHandler, which
 * relabels the button and re-enables it at zero. Confirm sends the typed code to
 * WebApi.checkPhoneToken, and the outcome goes back to the caller through setResult before finish.
 * remainingTries links the two buttons: confirm stops at zero, and get code sets it back.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;
import com.huanyu.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ActivityCallback;
import app.callback.ResultCallback;
import app.login.db.AppConfig;
import app.login.db.ClickGuard;
import app.login.db.ResourceHelper;
import app.login.db.WebApi;
import app.util.SdkUtils;
import galrelix.LoginManager;

public class DeviceVerificationPage implements ActivityCallback {
    /**
     * Host activity; every view lookup, resource, dialog and result code goes through it.
     */
    private ContainerActivity activity;
    private String phone;
    private String maskedPhone;
    private TextView maskedPhoneText;
    private TextView errorText;
    private HYGameEditText codeInput;
    private Button backButton;
    private Button getCodeButton;
    private Button confirmButton;

    /**
     * Confirm attempts left before a new code is needed. Each get-code tap sets it to 3, and each
     * failed check reply lowers it by one. For example, three failures go 3, 2, 1, 0, and a fourth
     * tap is refused without a request.
     */
    private int remainingTries = 3;
    /**
     * Non-null only while a countdown runs; the handler cancels and clears it when the count
     * reaches zero.
     */
    private Timer countdownTimer;
    /**
     * Seconds shown on the get-code button; startCountdown sets 60 and each tick lowers it by one.
     */
    private int countdownSeconds;

    // Ticks once per second while the "get code" button is counting down
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 == 0 is the only message startCountdown sends; any other message is ignored.
            if (msg.arg1 == 0) {
                countdownSeconds--;
                // Example: the ticks at 1 s through 59 s show 59 down to 1; the tick at 60 s
                // reaches 0, stops the Timer and restores the plain label and the enabled button.
                if (countdownSeconds <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(activity.getResources().getString(getResourceId("huanyu_get_code", "string")));
                } else {
                    getCodeButton.setText(String.format(activity.getResources().getString(getResourceId("huanyu_get_code_second", "string")), countdownSeconds));
                }
            }
        }
    };

    public DeviceVerificationPage(ContainerActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.activity.setContentView(getResourceId("huanyu_device_verification", "layout"));

        // The next line reads this extra's length directly, so the launching intent must carry a
        // non-null phone string.
        phone = activity.getIntent().getStringExtra("phone");
        maskedPhone = phone;
        // Hide the middle four digits of an 11-digit phone number
        if (phone.length() == 11) {
            // For example, 13812345678 becomes 138xxxx5678. Any other length is shown as given.
            maskedPhone = phone.substring(0, 3) + "xxxx" + phone.substring(7);
        }

        ImageView logo = activity.findViewById(getResourceId("huanyu_deviceverification_logo", "id"));
        if (AppConfig.isLandscape(activity)) {
            logo.setImageBitmap(SdkUtils.getLandscapeLogo());
        } else {
            logo.setImageBitmap(SdkUtils.getPortraitLogo());
        }

        maskedPhoneText = activity.findViewById(getResourceId("huanyu_deviceverification_tv1", "id"));
        // The string resource is a format pattern that receives the masked number.
        maskedPhoneText.setText(String.format(activity.getResources().getString(getResourceId("huanyu_device_verification_msg1", "string")), maskedPhone));

        errorText = activity.findViewById(getResourceId("huanyu_deviceverification_tv2", "id"));
        // INVISIBLE, not GONE, keeps the error line's space in the layout, so the form does not
        // shift when it appears.
        errorText.setVisibility(View.INVISIBLE);

        codeInput = activity.findViewById(getResourceId("huanyu_device_verification_et_code", "id"));

        backButton = activity.findViewById(getResourceId("huanyu_deviceverification_bt_back", "id"));
        ClickGuard.setSafeClickListener(backButton, () -> {
            // Back returns result code 40 with an empty intent, then closes the page.
            activity.setResult(40, new Intent());
            activity.finish();
        });

        getCodeButton = activity.findViewById(getResourceId("huanyu_device_verification_bt_getCode", "id"));
        ClickGuard.setSafeClickListener(getCodeButton, () -> {
            // A new code gives three confirm attempts again and hides any earlier error line.
            remainingTries = 3;
            errorText.setVisibility(View.INVISIBLE);
            // Disabled before the request so repeated taps cannot send twice. It is re-enabled on
            // a missing phone, no reply, a failure reply, a parse error, or when the countdown ends.
            getCodeButton.setEnabled(false);
            // An empty number stops here with the no-phone dialog and the button enabled again; no
            // request is sent.
            if (phone.length() == 0) {
                getCodeButton.setEnabled(true);
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_phone"), 2, 3);
                return;
            }
            WebApi.getInstance().sendInternalSms(activity, phone, new ResultCallback() {
                @Override
                public void result(String msg) {
                    // A null reply shows the host error dialog. Otherwise the reply is parsed as
                    // JSON, and its boolean success picks the branch; a missing key counts as
                    // false.
                    if (msg == null) {
                        getCodeButton.setEnabled(true);
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
                        return;
                    }
                    try {
                        JSONObject jsonResult = new JSONObject(msg);
                        if (!jsonResult.optBoolean("success")) {
                            getCodeButton.setEnabled(true);
                            SdkUtils.showMessageDialog(activity, jsonResult.optString("msg"), 2, 3);
                        } else {
                            // The button stays disabled; the countdown re-enables it after 60
                            // seconds.
                            startCountdown();
                        }
                    } catch (JSONException e) {
                        // An unparsable reply only re-enables the button; no dialog is shown.
                        e.printStackTrace();
                        getCodeButton.setEnabled(true);
                    }
                }
            });
        });

        confirmButton = activity.findViewById(getResourceId("huanyu_device_verification_bt_confirm", "id"));
        ClickGuard.setSafeClickListener(confirmButton, () -> {
            // The code is sent as typed, without trimming.
            String code = codeInput.getText().toString();
            if (codeInput.getText().toString().length() == 0) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_code"), 2, 3);
                return;
            }
            // Checked before sending, so once remainingTries reaches zero no check request goes
            // out until get code is tapped again.
            if (remainingTries <= 0) {
                SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_device_verification_fail"), 2, 3);
                return;
            }

            WebApi.getInstance().checkPhoneToken(activity, phone, code, new ResultCallback() {
                @Override
                public void result(String msg) {
                    if (msg == null) {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
                        return;
                    }
                    try {
                        JSONObject jsonResult = new JSONObject(msg);
                        if (!jsonResult.optBoolean("success")) {
                            remainingTries--;
                            // Only a count of zero or more is formatted into the inline error
                            // line.
                            if (remainingTries >= 0) {
                                errorText.setVisibility(View.VISIBLE);
                                errorText.setText(String.format(activity.getResources().getString(getResourceId("huanyu_device_verification_msg2", "string")), remainingTries));
                            }
                            // The server's msg text is shown in a dialog as well as the inline
                            // count.
                            SdkUtils.showMessageDialog(activity, jsonResult.optString("msg"), 2, 3);
                        } else {
                            SdkUtils.showToast(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_device_verification_success"), 3);
                            // On success the LoginManager session is cleared before result code 30
                            // is returned and the page closes.
                            LoginManager.getInstance().getSession().clear();
                            activity.setResult(30, new Intent());
                            activity.finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike get code, a parse failure here shows the host error dialog.
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_hosturl_error"), 2, 3);
                    }
                }
            });
        });
    }

    /**
     * Schedules a repeating task whose first run is one second after the call and then once a
     * second. Each run posts one arg1 == 0 message to countdownHandler, so views are not touched
     * from the Timer's thread.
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
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Looks up a resource id by name and type in the activity's package at run time;
     * Resources.getIdentifier returns 0 when no such resource exists.
     */
    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
