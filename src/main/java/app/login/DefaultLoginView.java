/*
 * Builds the account-and-password login screen inside a ContainerActivity, wiring every control
 * with listeners set in the constructor. The consent flag agreed is shared by the agree button,
 * the agree text, the consent dialog callbacks and the account and fast login buttons, which do
 * not log in while it is false. The saved-account dropdown works through three pieces:
 * loadAccountList fills the fields and the adapter, animateArrow rotates the arrow, and
 * listCollapsed is flipped only when that rotation ends. Other screens open by starting
 * ContainerActivity again with a FUNCTION_CODE extra, and onActivityResult closes this screen
 * after a registration result.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;
import com.huanyu.views.zdy.HYGameEditText;

import java.util.Collections;
import java.util.List;

import app.callback.ActivityCallback;
import app.callback.AgreementCallback;
import app.callback.FastLoginCallback;
import app.callback.LoginCallback;
import app.login.db.ClickGuard;
import app.login.db.FloatingIconManager;
import app.login.db.ResourceHelper;
import app.login.db.UserStore;
import app.util.AppConfig;
import app.util.GameSdkManager;
import app.util.SdkRecord;
import app.util.SdkUtils;
import galrelix.LoginManager;
import galrelix.GalreLixHelper;
import galrelix.PolicyPrefs;

/**
 * Holds no state outside the activity it draws into: every view is looked up by resource name at
 * runtime, so the layout must define each id used here or the lookup yields 0 and findViewById
 * returns null.
 */
public class DefaultLoginView implements ActivityCallback {
    private HYGameEditText accountEdit;
    private TextView phoneLoginText;
    private RelativeLayout accountLayout;
    private RelativeLayout phoneLayout;
    private ListView accountListView;
    private Button loginButton, phoneLoginButton;
    private Button fastLoginButton;
    private TextView registerText, forgetPwdText;
    private Button agreeButton;
    private TextView agreeText, userAgreementText, privacyPolicyText;

    private TextView versionText;
    private ImageView arrowImage, eyeImage;
    private HYGameEditText passwordEdit;
    /**
     * Start angle for the next arrow rotation, set together with toAngle just before each
     * animateArrow call: 0 to 180 opens the list, 180 to 0 closes it.
     */
    private float fromAngle;
    private float toAngle;
    private RotateAnimation arrowAnimation;
    /**
     * Starts from the stored preference, is forced true when the terms block is hidden, and is
     * then changed by the agree controls and the consent dialog; the account and fast login
     * handlers read it on every click.
     */
    private boolean agreed = false;
    /**
     * True while the account list is hidden; both the arrow and list item clicks read it to choose
     * the direction, and only onAnimationEnd changes it.
     */
    private boolean listCollapsed = true;
    /**
     * Read from the launching intent; when true, the fields filled from the saved accounts are
     * blanked after the list loads.
     */
    private boolean firstOpen = false;
    private ContainerActivity activity;
    private RelativeLayout agreementLayout;
    private String userAgreementUrl, privacyPolicyUrl;

    /**
     * The very list object returned by UserStore, sorted in place and handed to the adapter, so
     * deletions in the adapter change what item clicks index into here.
     */
    private List<SdkRecord> accountList;
    /**
     * The record whose name and password are currently shown in the fields; set from the first
     * sorted record, from a clicked item, or after a delete.
     */
    private SdkRecord selectedAccount;


    /**
     * Order matters here: setContentView must run first, because every findViewById below searches
     * the layout it inflates, and accountListView must be found before loadAccountList sets an
     * adapter on it.
     */
    public DefaultLoginView(final ContainerActivity activity, Bundle bundle) {
        this.activity = activity;

        // 设置资源----布局
        activity.setContentView(getResourceId("huanyu_default_login_view", "layout"));

        // Shown here and hidden again in onDestroy, so the floating icon is present only while
        // this screen exists.
        FloatingIconManager.getInstance().show(activity);

        // logo
        ImageView logoImage = activity.findViewById(getResourceId("huanyu_defaultlogin_logo", "id"));

        // Orientation picks which logo bitmap to use; when that bitmap is null the image keeps
        // whatever the layout sets.
        if (app.login.db.AppConfig.isLandscape(activity)) {
            if (SdkUtils.getLandscapeLogo() != null) {
                logoImage.setImageBitmap(SdkUtils.getLandscapeLogo());
            }
        } else {
            if (SdkUtils.getPortraitLogo() != null) {
                logoImage.setImageBitmap(SdkUtils.getPortraitLogo());
            }
        }
        // 版本号
        versionText = activity.findViewById(getResourceId("huanyu_defaultlogin_tv_version", "id"));
        // The version label is a fixed string rather than anything read from the package.
        versionText.setText("5.0.8");

        Intent intent = activity.getIntent();
        // The first-open flag comes from the launching intent's extras, defaulting to false when
        // the key is absent.
        Bundle extras = intent.getExtras();
        // 是否是第一次打开
        firstOpen = extras.getBoolean("HYGame_IS_FIRST_OPEN_APP", false);

        // Loads the stored consent; the block at the terms layout below may override it to true.
        agreed = PolicyPrefs.getInstance().isPolicyAgreed(activity);
        // 协议
        userAgreementUrl = GameSdkManager.getInstance().getAgreementUrl();
        privacyPolicyUrl = GameSdkManager.getInstance().getPolicyUrl();


        // 忘记密码
        forgetPwdText = activity.findViewById(getResourceId("huanyu_defaultlogin_tv_forgetpwd", "id"));
        // FUNCTION_CODE 12 starts another ContainerActivity without waiting for a result, so this
        // screen stays open underneath.
        ClickGuard.setSafeClickListener(forgetPwdText, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 12);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
            }
        });

        // 已阅读 同意
        agreeButton = activity.findViewById(getResourceId("huanyu_account_login_bt_agree", "id"));
        // The button image mirrors the loaded consent so the tick matches agreed before any click.
        if (agreed) {
            agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
        } else {
            agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
        }

        // Clicking flips agreed and the button image; only the untick path writes false to
        // PolicyPrefs, while ticking changes the in-memory flag alone.
        ClickGuard.setSafeClickListener(agreeButton, new Runnable() {
            @Override
            public void run() {
                if (agreed) {
                    agreed = false;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
                    PolicyPrefs.getInstance().setPolicyAgreed(activity, false);
                } else {
                    agreed = true;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                }
            }
        });

        agreeText = activity.findViewById(getResourceId("huanyu_account_login_tv_agree1", "id"));
        // Same toggle as the agree button, acting on the same agreed field and the same button
        // image, so tapping the label or the box gives one state.
        ClickGuard.setSafeClickListener(agreeText, new Runnable() {
            @Override
            public void run() {
                if (agreed) {
                    agreed = false;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_not_agree", "drawable"));
                    PolicyPrefs.getInstance().setPolicyAgreed(activity, false);
                } else {
                    agreed = true;
                    agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                }
            }
        });

        userAgreementText = activity.findViewById(getResourceId("huanyu_account_login_tv_agree2", "id"));
        // With a null URL the click does nothing; otherwise FUNCTION_CODE 3 opens a document
        // screen with the URL and a localized title, using request code 2, which onActivityResult
        // ignores.
        ClickGuard.setSafeClickListener(userAgreementText, new Runnable() {
            @Override
            public void run() {
                if (userAgreementUrl != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", userAgreementUrl);
                    bundle.putString("SJXY_TITLE", ResourceHelper.getInstance().getStringByName(activity, "huanyu_yhxy"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        privacyPolicyText = activity.findViewById(getResourceId("huanyu_account_login_tv_yinsi", "id"));
        // Same as the user agreement link, but with the privacy policy URL and title string.
        ClickGuard.setSafeClickListener(privacyPolicyText, new Runnable() {
            @Override
            public void run() {
                if (privacyPolicyUrl != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 3);
                    bundle.putString("SJXY_URL", privacyPolicyUrl);
                    bundle.putString("SJXY_TITLE", ResourceHelper.getInstance().getStringByName(activity, "huanyu_yszc"));
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        // 协议布局，不显示时视为已同意
        agreementLayout = activity.findViewById(getResourceId("huanyu_defaultlogin_rl6", "id"));

        // When the terms block is hidden the user cannot tick it, so agreed is set true here,
        // overriding the stored value and letting the login buttons proceed.
        if (AppConfig.getInstance().showTerms) {
            agreementLayout.setVisibility(View.VISIBLE);
        } else {
            agreementLayout.setVisibility(View.GONE);
            agreed = true;
        }

        // 注册
        registerText = activity.findViewById(getResourceId("huanyu_defaultlogin_tv_register", "id"));
        // Registration opens with request code 1; onActivityResult finishes this screen when that
        // request returns result code 10.
        ClickGuard.setSafeClickListener(registerText, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", 2);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivityForResult(intent, 1);
                activity.overridePendingTransition(0, 0);
            }
        });
        // 账号
        accountEdit = activity.findViewById(getResourceId("huanyu_defaultlogin_et_user", "id"));
        // 密码
        passwordEdit = activity.findViewById(getResourceId("huanyu_defaultlogin_et_pwd", "id"));
        // The password starts masked; the eye handler tells the state apart by comparing against
        // the HideReturnsTransformationMethod singleton, so any other method counts as masked.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // 登录
        loginButton = activity.findViewById(getResourceId("huanyu_defaultlogin_bt_login", "id"));
        // Consent is checked first, then non-empty fields, and only then does LoginManager get the
        // trimmed account and the raw password.
        ClickGuard.setSafeClickListener(loginButton, new Runnable() {
            @Override
            public void run() {
                // 判断是否阅读并同意
                if (!agreed) {
                    // isAlertTerms chooses a consent dialog over a plain message. Agreeing in
                    // the dialog only sets the flag and ticks the button. Login does not start, so
                    // the user has to click again.
                    if (AppConfig.getInstance().isAlertTerms) {
                        PrivacyDialog dialog = new PrivacyDialog(activity,
                                new AgreementCallback() {
                                    @Override
                                    public void onComplete() {
                                        agreed = true;
                                        agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                                    }
                                });
                        dialog.show();
                    } else {
                        SdkUtils.showMessageDialog(activity,
                                ResourceHelper.getInstance().getStringByName(activity, "huanyu_agree_toast"),
                                2,
                                3);
                    }
                } else {
                    // 验证账户
                    if (accountEdit.getText().toString().trim().length() == 0) {
                        // The account is trimmed before the length test, so "   " counts as empty;
                        // the password below is tested untrimmed, so a password of spaces passes
                        // and is sent as typed.
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_account"), 2, 3);
                        return;
                    }
                    // 验证密码
                    if (passwordEdit.getText().toString().length() == 0) {
                        SdkUtils.showMessageDialog(activity, ResourceHelper.getInstance().getStringByName(activity, "huanyu_no_password"), 2, 3);
                        return;
                    }
                    // 开启登录
                    LoginManager.getInstance().login(activity,
                            accountEdit.getText().toString().trim(),
                            passwordEdit.getText().toString(),
                            new LoginCallback() {
                                @Override
                                public void onSuccess(String username, String password, String userId,
                                                           String accessToken, String isBindPhone, String isIdentity) {
                                    // The toast and finish are posted to the main thread whichever
                                    // thread delivers the callback. huanyu_welcome_back is a
                                    // format string with one placeholder, filled with username.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 欢迎回来
                                            String msg = ResourceHelper.getInstance().getStringByName(activity, "huanyu_welcome_back");
                                            msg = String.format(msg, username);
                                            SdkUtils.showToast(activity, msg, 1);
                                            activity.finish();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String msg) {
                                    // Unlike onSuccess, the failure message is shown directly on
                                    // whatever thread delivers the callback.
                                    SdkUtils.showMessageDialog(activity, msg, 2, 3);
                                }
                            });
                }
            }
        });
        // 快速登录
        fastLoginButton = activity.findViewById(getResourceId("huanyu_defaultlogin_bt_fastlogin", "id"));
        // Gated on the same consent check as the account login; once agreed is true it calls
        // fastLogin, which needs no field input.
        ClickGuard.setSafeClickListener(fastLoginButton, new Runnable() {
            @Override
            public void run() {
                if (!agreed) {
                    if (AppConfig.getInstance().isAlertTerms) {
                        PrivacyDialog dialog = new PrivacyDialog(activity,
                                new AgreementCallback() {
                                    @Override
                                    public void onComplete() {
                                        agreed = true;
                                        agreeButton.setBackgroundResource(getResourceId("huanyu_bt_agree", "drawable"));
                                    }
                                });
                        dialog.show();
                    } else {
                        SdkUtils.showMessageDialog(activity,
                                ResourceHelper.getInstance().getStringByName(activity, "huanyu_agree_toast"),
                                2,
                                3);
                    }
                } else {
                    fastLogin();
                }
            }
        });
        // 手机号登录
        phoneLoginButton = activity.findViewById(getResourceId("huanyu_defaultlogin_bt_phonelogin", "id"));
        // Does not check consent; it opens the one-click page when local mobile login, GalreLix
        // support and initialization are all on, otherwise the FUNCTION_CODE 4 screen.
        ClickGuard.setSafeClickListener(phoneLoginButton, new Runnable() {
            @Override
            public void run() {
                // 判断pns是否打开
                if (AppConfig.getInstance().localMobileLogin) {
                    if (AppConfig.getInstance().isSupportGalreLix
                            && AppConfig.getInstance().initialized) {
                        // 直接打开一键登录页面
                        GalreLixHelper.getInstance().showLoginPage();
                        // The one-click page opens only while initialized is true. Clearing it here
                        // sends later clicks to the FUNCTION_CODE 4 screen until the flag is set
                        // true again. On every path this view finishes after the click.
                        AppConfig.getInstance().initialized = false;
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 4);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 4);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
                // Reached after either branch, so the screen closes even when it only started
                // another activity.
                activity.finish();
            }
        });
        // 展开下拉列表
        arrowImage = activity.findViewById(getResourceId("huanyu_defaultlogin_iv_arrow", "id"));
        // With no saved users the arrow does nothing; otherwise listCollapsed picks whether to
        // show the list and rotate 0 to 180, or hide it and rotate 180 to 0.
        ClickGuard.setSafeClickListener(arrowImage, new Runnable() {
            @Override
            public void run() {
                // 判断数据库是否有账号
                if (UserStore.getInstance().getAllUsers() == null) {
                    return;
                }
                // 显示列表
                if (listCollapsed) {
                    accountListView.setVisibility(View.VISIBLE);
                    fromAngle = 0f;
                    toAngle = 180f;
                } else {
                    accountListView.setVisibility(View.GONE);
                    fromAngle = 180f;
                    toAngle = 0f;
                }
                animateArrow();
            }
        });
        // 显示、隐藏密码
        eyeImage = activity.findViewById(getResourceId("huanyu_defaultlogin_iv_eye", "id"));
        ClickGuard.setSafeClickListener(eyeImage, new Runnable() {
            @Override
            public void run() {
                // Toggles between showing plain text and masking, swapping the eye image to match.
                if (passwordEdit.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    eyeImage.setImageResource(getResourceId("huanyu_eye_close", "drawable"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    eyeImage.setImageResource(getResourceId("huanyu_eye_open", "drawable"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });


        // 已登录用户列表
        accountListView = activity.findViewById(getResourceId("huanyu_defaultlogin_userlist", "id"));
        // Fills the fields from the first saved account; the firstOpen check after it clears the
        // two fields, but the dropdown keeps every saved account.
        loadAccountList();
        if (firstOpen) {
            accountEdit.setText("");
            passwordEdit.setText("");
        }


        // These layouts are looked up through ResourceHelper.getViewId rather than getResourceId.
        phoneLayout = activity.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_defaultlogin_rl5"));
        accountLayout = activity.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_defaultlogin_rl7"));
        // Any loginType other than 0 or 1 shows both layouts and the register link.
        if (AppConfig.getInstance().loginType == 0) {
            // 只有手机号
            phoneLayout.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            registerText.setVisibility(View.VISIBLE);
        } else if (AppConfig.getInstance().loginType == 1) {
            // 只有普通方式
            phoneLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.GONE);
        } else {
            // 都有
            phoneLayout.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            registerText.setVisibility(View.VISIBLE);
        }

        // A second entry point with the same branching and finish as the phone login button above.
        phoneLoginText = activity.findViewById(ResourceHelper.getInstance().getViewId(activity, "huanyu_defaultlogin_bt_phone_login_tv"));
        ClickGuard.setSafeClickListener(phoneLoginText, new Runnable() {
            @Override
            public void run() {
                // 判断pns是否打开
                if (AppConfig.getInstance().localMobileLogin) {
                    if (AppConfig.getInstance().isSupportGalreLix
                            && AppConfig.getInstance().initialized) {
                        // 直接打开一键登录页面
                        GalreLixHelper.getInstance().showLoginPage();
                        AppConfig.getInstance().initialized = false;
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", 4);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ContainerActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(0, 0);
                    }
                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putInt("FUNCTION_CODE", 4);
                    intent.putExtras(bundle);
                    intent.setClass(activity, ContainerActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                }
                activity.finish();
            }
        });
    }

    /**
     * 加载已经登录过的用户列表
     */
    private void loadAccountList() {
        // 查询出来数据，进行排序
        List<SdkRecord> users = UserStore.getInstance().getAllUsers();
        // The list is sorted with Collections.sort, so SdkRecord's own ordering decides which
        // record lands at index 0 and becomes the default.
        accountList = users;
        if (users != null) {
            Collections.sort(accountList);
            // 选取第一个默认显示
            selectedAccount = accountList.get(0);
            // Fills the account field from the first sorted record; the stored password "0" means
            // none is saved, so the password field is cleared.
            accountEdit.setText(selectedAccount.getName());
            // getPassword holds the saved password that goes into the password field.
            if (!selectedAccount.getPassword().equals("0")) {
                passwordEdit.setText(selectedAccount.getPassword());
            } else { // "0" 表示未保存密码
                passwordEdit.setText("");
            }
            // The adapter receives the same list reference, so its deletions and this listener
            // always see the same items.
            AccountListAdapter adapter = new AccountListAdapter(activity, accountList);
            accountListView.setAdapter(adapter);
            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the shared list, so after a delete it refers to the
                    // shortened list that the adapter was notified about.
                    selectedAccount = accountList.get(position);
                    accountEdit.setText(selectedAccount.getName());
                    if (!selectedAccount.getPassword().equals("0")) {
                        passwordEdit.setText(selectedAccount.getPassword());
                    } else { // "0" 表示未保存密码
                        passwordEdit.setText("");
                    }
                    // An item can be clicked only while the list is visible, so this normally
                    // takes the hide branch and rotates the arrow back to 0.
                    if (listCollapsed) {
                        accountListView.setVisibility(View.VISIBLE);
                        fromAngle = 0f;
                        toAngle = 180f;
                    } else {
                        accountListView.setVisibility(View.GONE);
                        fromAngle = 180f;
                        toAngle = 0f;
                    }
                    animateArrow();
                }
            });
        }
    }

    /**
     * 箭头--动画 自定义动画效果
     */
    private void animateArrow() {
        // The 0.5f pivots, relative to the view itself, put the rotation centre in the middle of
        // the arrow image. fillAfter keeps the final angle (0 or 180 degrees) after the 500 ms
        // run.
        arrowAnimation = new RotateAnimation(fromAngle,
                toAngle,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        arrowAnimation.setDuration(500);
        arrowAnimation.setFillAfter(true);
        arrowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling both views for the 500 ms run blocks new arrow or item clicks until
                // onAnimationEnd re-enables them.
                arrowImage.setEnabled(false);
                accountListView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // listCollapsed flips only here, once the rotation ends. True means the list is
                // hidden and the next arrow click will show it. Until this runs, the arrow and the
                // list stay disabled (see onAnimationStart), so a click during the rotation cannot
                // act on the old value.
                if (listCollapsed) {
                    listCollapsed = false;
                } else {
                    listCollapsed = true;
                }
                arrowImage.setEnabled(true);
                accountListView.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // 启动动画
        arrowImage.startAnimation(arrowAnimation);
    }

    /**
     * No work is needed on resume; all state is set up in the constructor.
     */
    @Override
    public void onResume() {

    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press and does nothing else.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("kxd", "HYGameDefaultLoginView onResult");
        // Only request code 1, registration, is handled: result code 10 finishes this screen;
        // document screens return on code 2 and are ignored.
        if (requestCode == 1) {
            if (resultCode == 10) {
                activity.finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key and does nothing else.
        return true;
    }

    @Override
    public void onDestroy() {

        Log.d("kxd", "default login view ondestory");
        // Pairs with the show call in the constructor.
        FloatingIconManager.getInstance().hide(activity);
    }

    /**
     * 获取资源id
     */
    public int getResourceId(String name, String defType) {
        // Resolves a name of the given type inside the app's own package; Resources.getIdentifier
        // returns 0 when no such resource exists, for example a misspelt drawable name.
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        return resources.getIdentifier(name, defType, packageName);
    }

    /**
     * 快速登录
     */
    private void fastLogin() {
        // Needs no credentials; on success the returned id fills the welcome message placeholder
        // where the account login uses the username.
        LoginManager.getInstance().fastLogin(activity, new FastLoginCallback() {
            @Override
            public void onFailure(String msg) {
                SdkUtils.showMessageDialog(activity, msg, 2, 3);
            }

            @Override
            public void onSuccess(String id) {
                // Posted to the main thread because it shows a toast and finishes the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 欢迎回来
                        String msg = ResourceHelper.getInstance().getStringByName(
                                AppConfig.getInstance().activity, "huanyu_welcome_back");
                        msg = String.format(msg, id);
                        SdkUtils.showToast(activity, msg, 1);
                        activity.finish();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Draws one row per saved record and deletes records in place; it shares its list with the
     * outer class, so a removal here also changes accountList.
     */
    private class AccountListAdapter extends BaseAdapter {
        private Context context;                        //运行上下文
        private List<SdkRecord> accounts;            //用户列表
        private LayoutInflater inflater;                //视图容器

        //实例化
        public AccountListAdapter(Context context, List<SdkRecord> users) {
            this.context = context;
            accounts = users;
            inflater = LayoutInflater.from(context);
        }

        //获取列表数量
        @Override
        public int getCount() {
            // The size is read live from the shared list, so after a removal and
            // notifyDataSetChanged the row count shrinks.
            return accounts.size();
        }

        //获取列表项对象
        @Override
        public Object getItem(int position) {
            // Nothing reads items through the adapter; the item click handler indexes accountList
            // directly.
            return null;
        }

        //获取列表项ID(主键)
        @Override
        public long getItemId(int position) {
            return 0;
        }

        //获取具体列表项视图
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
            // rows skip the four findViewById lookups.
            ViewHolder holder;
            //检测用户项是否已实例化
            if (convertView == null) {
                convertView = inflater.inflate(activity.getResources().getIdentifier("huanyu_account_info", "layout", activity.getPackageName()), parent, false);
                //实例化用户项
                holder = new ViewHolder();
                holder.nameText = convertView.findViewById(context.getResources().getIdentifier("huanyu_default_login_list_user_name", "id", context.getPackageName()));
                holder.lastTimeText = convertView.findViewById(context.getResources().getIdentifier("huanyu_default_login_list_lasttime", "id", context.getPackageName()));
                holder.realNameText = convertView.findViewById(context.getResources().getIdentifier("huanyu_default_login_list_smrz", "id", context.getPackageName()));
                holder.deleteImage = convertView.findViewById(context.getResources().getIdentifier("huanyu_default_login_list_delete_user", "id", context.getPackageName()));
                //关联用户项
                convertView.setTag(holder);
            } else {
                //获取用户项
                holder = (ViewHolder) convertView.getTag();
            }
            final SdkRecord account = accounts.get(position);
            // Both string resources are format strings with one placeholder, filled with the
            // record name and with the timestamp formatted by SdkUtils.
            holder.nameText.setText(String.format(activity.getResources().getString(activity.getResources().getIdentifier("huanyu_list_name", "string", activity.getPackageName())), account.getName()));
            holder.lastTimeText.setText(String.format(activity.getResources().getString(activity
                    .getResources()
                    .getIdentifier("huanyu_list_time", "string", activity.getPackageName())), SdkUtils.formatTime(account.getTimestamp(), null)));
            // When real-name display is on, the label shows one of two strings for verified or
            // unverified records.
            if (AppConfig.getInstance().showRealName) {
                holder.realNameText.setVisibility(View.VISIBLE);
                if (account.isRealNameVerified()) {
                    // ARGB colours: blue text for a real-name verified record, red otherwise.
                    holder.realNameText.setTextColor(0xFF33B5E5);
                    holder.realNameText.setText(activity.getResources().getString(activity.getResources().getIdentifier("huanyu_list_smrz_1", "string", activity.getPackageName())));
                } else {
                    holder.realNameText.setTextColor(0xFFFF4444);
                    holder.realNameText.setText(activity.getResources().getString(activity.getResources().getIdentifier("huanyu_list_smrz_2", "string", activity.getPackageName())));
                }
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so rows keep the same layout
                // either way.
                holder.realNameText.setVisibility(View.INVISIBLE);
            }
            // The name is captured per row so the delete click removes the record this row was
            // bound to.
            final String name = account.getName();
            // Deletes from UserStore by name, then from the shared list by the bound position, and
            // finally redraws; the field refill depends on whether this was the shown account.
            ClickGuard.setSafeClickListener(holder.deleteImage, new Runnable() {
                @Override
                public void run() {

                    // 删除数据
                    UserStore.getInstance().deleteUser(name);

                    Log.d("kxd", "username = " + name);
                    Log.d("kxd", "et_user = " + accountEdit.getText().toString());

                    // 如果删除的是当前显示的账号 如果不是当前账号列表显示删除
                    // 当前用户
                    if (name.equals(accountEdit.getText().toString())) {
                        // The shown account was deleted, so the fields must be refilled from the
                        // first remaining record or cleared.
                        accounts.remove(position);

                        // With records left, the new first one fills the fields, with "0" again
                        // meaning no saved password.
                        if (accounts.size() > 0) {
                            // 选取第一个默认显示
                            selectedAccount = accounts.get(0);
                            accountEdit.setText(selectedAccount.getName());
                            if (!selectedAccount.getPassword().equals("0")) {
                                passwordEdit.setText(selectedAccount.getPassword());
                            } else { // "0" 表示未保存密码
                                passwordEdit.setText("");
                            }
                        } else {
                            // The last record is gone: both fields are cleared, the list hidden,
                            // and the arrow rotated back 180 to 0; onAnimationEnd then flips
                            // listCollapsed to true.
                            accountEdit.setText("");
                            passwordEdit.setText("");
                            accountListView.setVisibility(View.GONE);
                            fromAngle = 180f;
                            toAngle = 0f;
                            animateArrow();
                        }
                    } else {
                        // A different account was deleted, so the fields stay as they are unless
                        // the list is now empty.
                        accounts.remove(position);

                        // Same empty-list teardown as above: clear the fields, hide the list, and
                        // turn the arrow back.
                        if (accounts.size() == 0) {
                            accountEdit.setText("");
                            passwordEdit.setText("");
                            accountListView.setVisibility(View.GONE);
                            fromAngle = 180f;
                            toAngle = 0f;
                            animateArrow();
                        }
                    }
                    // Redraws the rows from the shortened list, so getCount and getView see it
                    // without the deleted record.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Caches a row's four child views so getView can rebind a recycled row without searching
         * its layout again.
         */
        public final class ViewHolder {
            public TextView nameText;
            public TextView lastTimeText;
            public TextView realNameText;
            public ImageView deleteImage;
        }

    }
}
