/*
 * Runs the account registration screen. It validates the typed username, passwords, agreement
 * state and optional captcha, then registers through LoginManager. After success it logs in with
 * the same fields and closes with result code 10. The constructor wires every button, prefills the
 * form from fetchRandomAccount and, when captcha is enabled, loads the first captcha image. A
 * successful registration saves a screenshot, then a Timer waits 2000 ms and posts to the handler,
 * whose message starts doLogin. The agreed flag is shared by the agree controls, the privacy
 * dialog and the register check, and the floating icon shown on construction is hidden in
 * onDestroy.
 */
package app.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;
import com.huanyu.views.zdy.HYGameEditText;

import java.math.BigInteger;
import java.util.Timer;
import java.util.TimerTask;

import app.callback.ActivityCallback;
import app.callback.AgreementCallback;
import app.callback.FastLoginCallback;
import app.callback.LoginCallback;
import device.EmulatorDetector;
import app.login.db.ClickGuard;
import app.login.db.FloatingIconManager;
import app.login.db.ResourceHelper;
import galrelix.LoginManager;
import app.util.AppConfig;
import app.util.GameSdkManager;
import app.util.SdkUtils;

public class RegisterView implements ActivityCallback {

    private ContainerActivity activity;

    private HYGameEditText usernameEdit;
    private HYGameEditText passwordEdit;
    private HYGameEditText confirmPasswordEdit;
    private HYGameEditText codeEdit;
    private Button registerButton;
    private Button cancelButton;
    private Button agreeButton;
    private TextView agreeText1;
    private TextView agreeText2;
    private TextView privacyText;
    private RelativeLayout agreeRow;
    private RelativeLayout codeRow;
    private ImageView codeImage;
    private String agreementUrl;
    private String privacyUrl;
    /**
     * Starts from GameSdkManager.isTermsChecked and is forced true when the agreement row is
     * hidden. The register click refuses to go on while it is false.
     */
    private boolean agreed = false;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The username is trimmed but the password is passed exactly as typed, just as
                // submitRegister sent them. The login therefore uses the credentials just
                // registered, unless the fields were edited during the 2000 ms wait.
                doLogin(usernameEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        }
    };

    /**
     * Looks up a resource id by name in the activity's package, or 0 when none matches.
     */
    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public RegisterView(ContainerActivity activity, final Bundle bundle) {
        this.activity = activity;

        activity.setContentView(getResourceId("huanyu_register_view", "layout"));

        ImageView logoView = activity.findViewById(getResourceId("huanyu_register_logo", "id"));
        // Uses the fully qualified app.login.db.AppConfig because the simple name AppConfig in
        // this file refers to app.util.AppConfig. A null logo leaves the layout's own image in
        // place.
        if (app.login.db.AppConfig.isLandscape(activity)) {
            if (SdkUtils.getLandscapeLogo() != null) {
                logoView.setImageBitmap(SdkUtils.getLandscapeLogo());
            }
        } else {
            if (SdkUtils.getPortraitLogo() != null){
                logoView.setImageBitmap(SdkUtils.getPortraitLogo());
            }
        }

        // Paired with hide in onDestroy.
        FloatingIconManager.getInstance().show(activity);

        usernameEdit = activity.findViewById(getResourceId("huanyu_account_register_et_user", "id"));
        passwordEdit = activity.findViewById(getResourceId("huanyu_account_register_et_pwd1", "id"));
        confirmPasswordEdit = activity.findViewById(getResourceId("huanyu_account_register_et_pwd2", "id"));
        codeEdit = activity.findViewById(getResourceId("huanyu_account_register_et_code", "id"));

        agreed = GameSdkManager.getInstance().isTermsChecked();
        agreementUrl = GameSdkManager.getInstance().getAgreementUrl();
        privacyUrl = GameSdkManager.getInstance().getPolicyUrl();

        cancelButton = activity.findViewById(getResourceId("huanyu_account_register_bt_cancel", "id"));
        ClickGuard.setSafeClickListener(cancelButton, new Runnable() {
            public void run() {
                activity.finish();
            }
        });

        registerButton = activity.findViewById(getResourceId("huanyu_account_register_bt_register", "id"));
        ClickGuard.setSafeClickListener(registerButton, new Runnable() {
            public void run() {
                // Checks run in this order and stop at the first failure: emulator (only when
                // simulatorRegister is false), agreement, empty username, empty password, empty
                // confirmation, mismatch, characters, all digits, username length, password
                // length, then captcha when enabled.
                String username = usernameEdit.getText().toString().trim();
                // The password is not trimmed, so leading or trailing spaces count toward its
                // length and must match the confirmation.
                String password = passwordEdit.getText().toString();

                //检查模拟器
                if (!AppConfig.getInstance().simulatorRegister && EmulatorDetector.isEmulator(activity))
                {
                    String msg = ResourceHelper.getInstance().getStringByName(activity, "huanyu_emulator_forbidden");
                    SdkUtils.showMessageDialog(activity, msg, 2, 3);
                    return;
                }

                //检查同意
                if (!agreed) {
                    // The click ends here either way. Agreeing in the PrivacyDialog only sets the
                    // flag and the button image, so registration needs another tap.
                    if (AppConfig.getInstance().isAlertTerms) {
                        PrivacyDialog dialog = new PrivacyDialog(activity, new AgreementCallback() {
                            @Override
                            public void onComplete() {
                                agreed = true;
                                agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                            }
                        });
                        dialog.show();
                    } else {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_agree_toast"), 2, 3);
                    }
                    return;
                }

                //用户名判空
                if (username.length() == 0) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_account"), 2, 3);
                    return;
                }

                //密码判空
                if (passwordEdit.getText().toString().length() == 0) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_password"), 2, 3);
                    return;
                }

                //再次输入密码判空
                if (confirmPasswordEdit.getText().toString().length() == 0) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_password"), 2, 3);
                    return;
                }

                //两次密码相等判断
                if (!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_password_diff"), 2, 3);
                    return;
                }

                //用户名字符判断
                if (!isValidUsername(username)) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_username_have_wrong_element"), 2, 3);
                    return;
                }

                //用户名不能为纯数字
                try {
                    // isValidUsername has already limited the name to ASCII letters and digits, so
                    // BigInteger parses it only when every character is a digit. For example,
                    // "123456" parses and is refused, while "abc123" throws NumberFormatException,
                    // which the empty catch swallows so the checks go on.
                    new BigInteger(username);
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_username_cannot_be_number"), 2, 3);
                    return;
                } catch (Exception e){

                }

                //用户名大于长度判断
                if (username.length() < 6 || username.length() > 20) {
                    // Both bounds are inclusive, so 6 to 20 characters pass. "abc12" (5
                    // characters) is refused, and a 21-character name gets the same message.
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_username_length_too_short"), 2, 3);
                    return;
                }

                //密码大于长度判断
                if (password.length() < 6 || password.length() > 20) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_password_length_too_short"), 2, 3);
                    return;
                }

                //验证码判空
                if (AppConfig.getInstance().isCaptcha) {
                    // The captcha is only required to be non-empty here; submitRegister trims it
                    // before sending.
                    if (codeEdit.getText().toString().length() == 0) {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_enter_pic_code"), 2, 3);
                        return;
                    }
                }

                submitRegister();
            }
        });



        /*同意*/
        agreeButton = activity.findViewById(getResourceId("huanyu_account_register_bt_agree", "id"));
        // The first image mirrors agreed as read from GameSdkManager.
        if (agreed) {
            agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
        } else {
            agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
        }
        // The agree button and the first agreement text toggle agreed the same way, keeping the
        // flag and the button image in step.
        ClickGuard.setSafeClickListener(agreeButton, new Runnable() {
            public void run() {
                if (agreed) {
                    agreed = false;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
                } else {
                    agreed = true;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                }
            }
        });

        agreeText1 = activity.findViewById(getResourceId("huanyu_account_register_tv_agree1", "id"));
        ClickGuard.setSafeClickListener(agreeText1, new Runnable() {
            public void run() {
                if (agreed) {
                    agreed = false;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
                } else {
                    agreed = true;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                }
            }
        });

        agreeText2 = activity.findViewById(getResourceId("huanyu_account_register_tv_agree2", "id"));
        ClickGuard.setSafeClickListener(agreeText2, new Runnable() {
            public void run() {
                // Opens another ContainerActivity with FUNCTION_CODE 3, the URL under SJXY_URL,
                // request code 2 and no transition animation. Nothing happens while the URL is
                // null, and the privacy text below does the same with privacyUrl. onActivityResult
                // is empty, so the returned result is not read.
                if (agreementUrl != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", agreementUrl);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        privacyText = activity.findViewById(getResourceId("huanyu_account_register_tv_yinsi", "id"));
        ClickGuard.setSafeClickListener(privacyText, new Runnable() {
            public void run() {
                if (privacyUrl != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", privacyUrl);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        agreeRow = activity.findViewById(getResourceId("huanyu_account_register_rl4", "id"));
        // When showRealName is false the row is hidden and agreed is forced true, so the agreement
        // check in the register click passes.
        if (AppConfig.getInstance().showRealName) {
            agreeRow.setVisibility(View.VISIBLE);
        } else {
            agreeRow.setVisibility(View.GONE);
            agreed = true;
        }

        codeRow = activity.findViewById(getResourceId("huanyu_account_register_rl_code", "id"));
        // loadCaptcha requests the first image when captcha is enabled; tapping codeImage later
        // requests a fresh one.
        if (AppConfig.getInstance().isCaptcha) {
            codeRow.setVisibility(View.VISIBLE);
            loadCaptcha();
        } else {
            codeRow.setVisibility(View.GONE);
        }

        codeImage = activity.findViewById(getResourceId("huanyu_account_register_iv_pic_code", "id"));
        ClickGuard.setSafeClickListener(codeImage, new Runnable() {
            public void run() {
                loadCaptcha();
            }
        });

        // Runs last, after every field is looked up. The prefill writes the same password into
        // both password fields, so a prefilled form passes the mismatch check.
        fillSavedAccount();
    }

    @Override
    public void onResume() {

    }

    private void submitRegister(){
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Sends null rather than an empty string when captcha is disabled.
        String captcha = AppConfig.getInstance().isCaptcha ? codeEdit.getText().toString().trim() : null;
        LoginManager.getInstance().register(activity, username, password, captcha, false, new LoginCallback() {
            @Override
            public void onFailure(String msg) {
                // Registration errors show LoginManager's message text as given.
                SdkUtils.showMessageDialog(activity, msg, 2, 3);
            }

            @Override
            public void onSuccess(String account, String password, String userId, String accessToken, String isBindPhone, String isIdentity) {
                // Saves a capture of the "huanyu_register_rl" view to the album, with the shown
                // success text, before the login is scheduled.
                SdkUtils.captureViewToAlbum(activity, "注册",
                        "成功！账号信息截图已保存到相册中，账号丢失可以查看截图找回，请妥善保管!\n为了您的账号安全，请前往个人中心绑定手机和邮箱！",
                        "huanyu_register_rl");
                // Creates a new Timer on each success; the task cancels it once run. The task only
                // posts to the handler, and doLogin runs from there.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        // Cancelling the Timer from its own task lets its background thread end
                        // after this one run.
                        timer.cancel();
                        Message msg = new Message();
                        // what stays at its default 0, which is the value handleMessage checks;
                        // arg1 is not read there.
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    }
                };
                timer.schedule(task, 2000);
            }
        });
    }

    /**
     * Accepts only ASCII A–Z, a–z and 0–9, testing each char in turn. Any other character, such as
     * an accented letter, a space or a CJK character, returns false. An empty string returns true,
     * but empty names are already refused earlier in the click handler.
     */
    private boolean isValidUsername(String name){
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if ('A' <= ch && ch <= 'Z') {

            } else if ('a' <= ch && ch <= 'z') {

            } else if ('0' <= ch && ch <= '9') {

            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
        Log.d("kxd", "register view ondestory");
        // Removes the floating icon shown in the constructor.
        FloatingIconManager.getInstance().hide(activity);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for back presses, and onKeyDown below likewise returns true for every key.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    private void doLogin(final String username, final String password) {
        LoginManager.getInstance().login(activity, username, password, new LoginCallback() {
            @Override
            public void onFailure(String msg) {
                SdkUtils.showMessageDialog(activity, msg, 2, 3);
            }

            @Override
            public void onSuccess(final String account, String password, String userId, String accessToken, String isBindPhone, String isIdentity) {
                // Posts the toast, the result and finish to the UI thread. The welcome text
                // formats the returned account into the "huanyu_welcome_back" string, looked up
                // through AppConfig's activity rather than this one.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        SdkUtils.showToast(activity,
                                String.format(ResourceHelper.getInstance().getStringByName(AppConfig.getInstance().activity, "huanyu_welcome_back"), account),
                                1);
                        Intent intent = new Intent();
                        // Result code 10 with an empty intent is what the launching activity gets
                        // after registration and login both succeed.
                        activity.setResult(10, intent);
                        activity.finish();
                    }
                });
            }
        });
    }

    private void loadCaptcha() {
        // A failed fetch is ignored, leaving the previous image, or none, in place.
        LoginManager.getInstance().fetchCaptcha(activity, new FastLoginCallback() {
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onSuccess(String data) {
                // Drops the first 22 characters and decodes the rest as Base64; data shorter than
                // 22 characters makes substring throw. decodeByteArray returns null for bytes it
                // cannot decode, and setting that null clears the image.
                String base64 = data.substring(22);
                byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        codeImage.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private void fillSavedAccount() {
        // Failure shows the message; success writes the returned username and password into the
        // form on the UI thread.
        LoginManager.getInstance().fetchRandomAccount(activity, new LoginCallback() {
            @Override
            public void onFailure(String msg) {
                SdkUtils.showMessageDialog(activity, msg, 2, 3);
            }

            @Override
            public void onSuccess(final String username, final String password, String userId, String accessToken, String isBindPhone, String isIdentity) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        usernameEdit.setText(username);
                        passwordEdit.setText(password);
                        confirmPasswordEdit.setText(password);
                    }
                });
            }
        });
    }
}
