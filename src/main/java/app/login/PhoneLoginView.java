/*
 * Drives a phone-number login screen inside a ContainerActivity. The constructor inflates the
 * layout, reads the saved policy consent into the agreed flag, and wires every button through
 * ClickGuard. Sending a code, logging in with a code and quick login all check agreed first, then
 * call LoginManager, whose callbacks report errors and finish the activity after a successful
 * login. A successful code request starts a one-second Timer whose ticks reach the UI thread
 * through countdownHandler, counting the get-code button down from 60 before enabling it again.
 * Other buttons open new ContainerActivity screens chosen by a FUNCTION_CODE extra, and
 * onActivityResult passes result code 10 from request 1 on to this activity's caller.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;
import com.huanyu.views.zdy.HYGameEditText;

import java.util.Timer;
import java.util.TimerTask;

import app.callback.ActivityCallback;
import app.callback.AgreementCallback;
import app.callback.FastLoginCallback;
import app.callback.LoginCallback;
import app.login.db.ClickGuard;
import app.login.db.FloatingIconManager;
import app.login.db.ResourceHelper;
import app.util.AppConfig;
import app.util.GameSdkManager;
import app.util.SdkUtils;
import galrelix.LoginManager;
import galrelix.PolicyPrefs;

/**
 * Its ActivityCallback methods below take the hosting activity's lifecycle, key and result events.
 * All state sits in the view fields, the agreed flag and the countdown pair.
 */
public class PhoneLoginView implements ActivityCallback {
    private ContainerActivity activity;
    /**
     * Whether the user has accepted the terms; it gates get-code, code login and quick login. It
     * starts from PolicyPrefs and is forced true when the terms row is hidden.
     */
    private boolean agreed = false;
    private String userAgreementUrl;
    private String privacyPolicyUrl;
    private Button agreeButton;
    private TextView agreeTextView;
    private TextView userAgreementTextView;
    private TextView privacyTextView;
    private RelativeLayout agreeLayout;
    private HYGameEditText phoneEdit;
    private HYGameEditText codeEdit;
    private Button loginButton;
    private Button getCodeButton;
    private Button registerButton;
    private Button accountLoginButton;
    private Button fastLoginButton;
    private RelativeLayout accountLayout;
    private RelativeLayout phoneLayout;
    private TextView accountLoginText;

    /**
     * Non-null only while a get-code countdown runs; every stop path cancels and nulls it, so a
     * later null check means no timer is running.
     */
    private Timer countdownTimer;
    /**
     * Seconds left in the countdown: set to 60 by startCountdown and decremented once per tick on
     * the UI thread.
     */
    private int countdownSeconds;

    public PhoneLoginView(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;

        // Must run before every findViewById below, because all the lookups resolve against this
        // layout; getResourceId finds it by name.
        activity.setContentView(getResourceId("huanyu_phone_login_view", "layout"));

        // Read once here; the toggles below change only the field unless they store false.
        agreed = PolicyPrefs.getInstance().isPolicyAgreed(activity);
        //协议
        userAgreementUrl = GameSdkManager.getInstance().getAgreementUrl();
        privacyPolicyUrl = GameSdkManager.getInstance().getPolicyUrl();

        // Shown here and hidden in onDestroy, so each screen instance pairs one show with one
        // hide.
        FloatingIconManager.getInstance().show(activity);
        //logo设置
        ImageView logoImageView = activity.findViewById(getResourceId("huanyu_phone_login_logo", "id"));
        // When the SDK supplies no bitmap for the current orientation, the image set by the layout
        // stays.
        if (app.login.db.AppConfig.isLandscape(activity)) {
            if (SdkUtils.getLandscapeLogo() != null) {
                logoImageView.setImageBitmap(SdkUtils.getLandscapeLogo());
            }

        } else {
            if (SdkUtils.getPortraitLogo() != null) {
                logoImageView.setImageBitmap(SdkUtils.getPortraitLogo());
            }
        }


        //用户协议同意按钮
        agreeButton = activity.findViewById(getResourceId("huanyu_phone_login_by_code_bt_agree", "id"));
        if (agreed) {
            agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
        } else {
            agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
        }
        // Tapping the check icon flips agreed and swaps its drawable. Unchecking also stores false
        // through PolicyPrefs, while checking changes only the field and the icon.
        ClickGuard.setSafeClickListener(agreeButton, new Runnable() {
            @Override
            public void run() {

                if (agreed == true) {
                    agreed = false;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
                    PolicyPrefs.getInstance().setPolicyAgreed(activity, false);
                } else {
                    agreed = true;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));

                }
            }
        });

        agreeTextView = activity.findViewById(getResourceId("huanyu_phone_login_by_code_tv_agree1", "id"));
        // The text beside the check icon runs the same toggle, so both views act as one control.
        ClickGuard.setSafeClickListener(agreeTextView, new Runnable() {
            @Override
            public void run() {
                if (agreed == true) {
                    agreed = false;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
                    PolicyPrefs.getInstance().setPolicyAgreed(activity, false);
                } else {
                    agreed = true;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));

                }
            }
        });

        //用户协议点击按钮
        userAgreementTextView = activity.findViewById(getResourceId("huanyu_phone_login_by_code_tv_agree2", "id"));
        ClickGuard.setSafeClickListener(userAgreementTextView, new Runnable() {
            @Override
            public void run() {
                // A null URL makes the tap do nothing. Request code 2 gets no handling in
                // onActivityResult, so returning from this page changes nothing here.
                if (userAgreementUrl != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", userAgreementUrl);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        // Works like the user-agreement link but passes privacyPolicyUrl; both links send
        // FUNCTION_CODE 3 with the page address in SJXY_URL.
        privacyTextView = activity.findViewById(getResourceId("huanyu_phone_login_by_code_tv_yinsi", "id"));
        ClickGuard.setSafeClickListener(privacyTextView, new Runnable() {
            @Override
            public void run() {
                if (privacyPolicyUrl != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", privacyPolicyUrl);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        //协议条件显示
        agreeLayout = activity.findViewById(getResourceId("huanyu_phone_login_by_code_rl5", "id"));
        // Runs after the stored consent is read, so hiding the terms row overrides a saved false
        // and lets every gated action through.
        if (AppConfig.getInstance().showTerms == true) {
            agreeLayout.setVisibility(View.VISIBLE);
        }  else {
            agreeLayout.setVisibility(View.INVISIBLE);
            agreed = true;
        }

        //验证码登录
        phoneEdit = activity.findViewById(getResourceId("huanyu_phone_login_by_code_et_phone", "id"));
        codeEdit = activity.findViewById(getResourceId("huanyu_phone_login_et_code", "id"));
        loginButton = activity.findViewById(getResourceId("huanyu_phone_login_by_code_bt_login", "id"));
        // Checks run in order: consent first, then a non-empty code; the phone field is sent
        // without its own check here.
        ClickGuard.setSafeClickListener(loginButton, new Runnable() {
            @Override
            public void run() {
                // Accepting in PrivacyDialog sets agreed and the icon, but this tap still returns
                // below, so the user has to tap again to log in.
                if (agreed == false) {
                    if (AppConfig.getInstance().isAlertTerms == true) {
                        new PrivacyDialog(activity, new AgreementCallback() {
                            @Override
                            public void onComplete() {
                                agreed = true;
                                agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                            }
                        }).show();
                    } else {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity,"huanyu_agree_toast"), 2, 3);
                      }
                    return;
                }

                // The empty test uses the raw text; both values are trimmed only when they are
                // passed to loginWithCode.
                if (codeEdit.getText().toString().length() == 0) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity,"huanyu_no_code"), 2, 3);
                    return;
                }
                LoginManager.getInstance().loginWithCode(
                        activity,
                        phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(),
                        new LoginCallback() {
                            @Override
                            public void onSuccess(final String userName, String password, String userId, String accessToken, String isBindPhone, String isIdentity) {

                                // runOnUiThread makes the toast, the timer cancel and finish run
                                // on the UI thread, whichever thread delivers onSuccess.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The welcome string is a format pattern filled with
                                        // userName, read through the activity stored in AppConfig
                                        // rather than this one.
                                        SdkUtils.showToast(activity, String.format(ResourceHelper.getInstance().getStringByName(AppConfig.getInstance().activity, "huanyu_welcome_back"), userName), 1);
                                        // Stops a running countdown before finishing, so its timer
                                        // thread doesn't keep posting ticks.
                                        if (countdownTimer != null) {
                                            countdownTimer.cancel();
                                            countdownTimer = null;
                                        }
                                        activity.finish();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String msg) {
                                SdkUtils.showToast(activity, msg, 3);
                            }
                        });
            }
        });
        getCodeButton = activity.findViewById(getResourceId("huanyu_phone_login_by_code_bt_getCode", "id"));

        ClickGuard.setSafeClickListener(getCodeButton, new Runnable() {
            @Override
            public void run() {
                if (agreed == false) {
                    if (AppConfig.getInstance().isAlertTerms == true) {
                        new PrivacyDialog(activity, new AgreementCallback() {
                            @Override
                            public void onComplete() {
                                agreed = true;
                                agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                            }
                        }).show();
                    } else {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity,"huanyu_agree_toast"), 2, 3);
                    }
                    return;
                }

                if (phoneEdit.getText().toString().length() == 0) {
                    SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity,"huanyu_no_phone"), 2, 3);
                    return;
                }
                // Disabled before the request so repeated taps can't send several codes. It stays
                // disabled through the countdown and comes back on failure or when the count
                // reaches zero.
                getCodeButton.setEnabled(false);
                LoginManager.getInstance().sendVerifyCode(activity, phoneEdit.getText().toString().trim(), new FastLoginCallback() {

                    @Override
                    public void onSuccess(String name) {
                        // startCountdown is what later re-enables the button.
                        startCountdown();

                    }

                    @Override
                    public void onFailure(String msg) {
                        getCodeButton.setEnabled(true);
                        SdkUtils.showMessageDialog(activity, msg, 2, 3);
                    }
                });
            }
        });

        // FUNCTION_CODE 2 opens the register screen without finishing this one.
        registerButton = activity.findViewById(getResourceId("huanyu_phone_login_bt_account_register", "id"));
        ClickGuard.setSafeClickListener(registerButton, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 2);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                // Request code 1 lets onActivityResult react if the opened screen returns result code 10.
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
            }
        });

        // The register button shows only when loginType is 2.
        if (AppConfig.getInstance().loginType == 2) {
            registerButton.setVisibility(View.VISIBLE);
        } else {
            registerButton.setVisibility(View.GONE);
        }

        accountLoginButton = activity.findViewById(getResourceId("huanyu_phone_login_bt_account_login", "id"));
        // Opens the account-login screen with FUNCTION_CODE 1 and finishes this screen straight
        // away.
        ClickGuard.setSafeClickListener(accountLoginButton, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        });

        fastLoginButton = activity.findViewById(getResourceId("huanyu_phone_login_bt_fastlogin", "id"));
        // Same consent gate as the other actions; once agreed, quickLogin needs neither phone nor
        // code.
        ClickGuard.setSafeClickListener(fastLoginButton, new Runnable() {
            @Override
            public void run() {
                if (agreed == false) {
                    if (AppConfig.getInstance().isAlertTerms == true) {
                        new PrivacyDialog(activity, new AgreementCallback() {
                            @Override
                            public void onComplete() {
                                agreed = true;
                                agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                            }
                        }).show();
                    } else {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity,"huanyu_agree_toast"), 2, 3);
                    }
                    return;
                }
                quickLogin();
            }
        });

        accountLayout = activity.findViewById(getResourceId("huanyu_phone_login_rl_6", "id"));
        phoneLayout = activity.findViewById(getResourceId("huanyu_phone_login_rl_7", "id"));
        // loginType 0 shows the account row. Every other value shows the phone row.
        if (AppConfig.getInstance().loginType == 0) {
            accountLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        }

        // Looked up through ResourceHelper.getViewId rather than getResourceId; a tap does the
        // same as accountLoginButton.
        accountLoginText = activity.findViewById(ResourceHelper.getInstance().getViewId(activity,"huanyu_phone_login_bt_account_login_tv"));
        ClickGuard.setSafeClickListener(accountLoginText, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 1);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        });
    }

    /**
     * Called from sendVerifyCode's success callback. Ticks start after 1000 ms and repeat every
     * 1000 ms on the Timer's own thread, which only posts a message; all view changes happen in
     * countdownHandler.
     */
    private void startCountdown() {
        countdownTimer = new Timer();
        countdownSeconds = 60;

        countdownTimer.schedule(new TimerTask() {
            public void run() {
                Message message = new Message();
                // arg1 0 is the only value handleMessage acts on.
                message.arg1 = 0;
                countdownHandler.sendMessage(message);
            }
        }, 1000, 1000);

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, and field
     * initialisers run before the constructor body, so it exists before any timer can post. Trace:
     * after a send, the first tick drops 60 to 59 and shows it, and the sixtieth tick, about 60 s
     * later, reaches 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0 && PhoneLoginView.this.activity != null) {
                countdownSeconds--;
                // At zero the timer is cancelled and nulled, the button re-enabled and its label
                // reset; otherwise the label shows the remaining seconds through a format string.
                if (countdownSeconds <= 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceHelper.getInstance().getStringByName(activity, "huanyu_get_code"));
                } else {
                    getCodeButton.setText(String.format(ResourceHelper.getInstance().getStringByName(activity, "huanyu_get_code_second"),countdownSeconds));
                }
            }

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
    }

    @Override
    public void onResume() {
    }

    /**
     * Returns true for every back press and does nothing else.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Only request 1 with result 10 acts: this screen sets the same result code with an empty
     * intent and finishes, passing it on to its own caller. Other codes, including 2 from the
     * policy links, are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.d("kxd", "onResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 1) {
            if (resultCode == 10) {
                Intent intent = new Intent();
                activity.setResult(10, intent);
                activity.finish();
            }
        }
    }

    /**
     * Stopping the timer here keeps its thread from posting ticks after the screen is gone.
     */
    @Override
    public void onDestroy() {
        android.util.Log.d("kxd", "phone login view ondestory");
        FloatingIconManager.getInstance().hide(activity);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Returns true for every key without acting on it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    /**
     * Reached only after the consent gate. On success it shows the welcome toast and finishes on
     * the UI thread; on failure it shows msg in a dialog.
     */
    private void quickLogin() {
        LoginManager.getInstance().fastLogin(
                this.activity,
                new FastLoginCallback() {

                    @Override
                    public void onFailure(String msg) {
                        SdkUtils.showMessageDialog(activity,msg, 2, 3);

                    }

                    @Override
                    public void onSuccess(final String userName) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                SdkUtils.showToast(activity, String.format(ResourceHelper.getInstance().getStringByName(AppConfig.getInstance().activity,"huanyu_welcome_back"), userName), 1);
                                activity.finish();
                            }
                        });
                    }
                });
    }

    /**
     * Resolves a resource by name and type within the activity's package; Resources.getIdentifier
     * returns 0 when no such resource exists.
     */
    public int getResourceId(String name, String type) {
        return activity.getResources().getIdentifier(
                name, type, activity.getPackageName());
    }
}
