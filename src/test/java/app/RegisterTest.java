/*
 * Tests account registration opened from the login screen's register link. The register page fills
 * in an account that the server offers. A successful registration logs in, returns result code 10,
 * stores the user and writes one file with the sjhy_注册_ prefix under ServerConfig.rootPath, and
 * the login screen finishes on that result. expect walks the form's local checks in order, and a
 * separate test covers the emulator gate and the captcha, whose key is read from LoginManager by
 * reflection.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.huanyu.views.activitys.ContainerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import app.login.db.UserStore;
import app.util.ServerConfig;
import galrelix.LoginManager;
import stubserver.StubServer;

/** Job 4: registration, FUNCTION_CODE 2, opened from the account login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registrationOfTheOfferedAccountLogsInAndClosesBothScreens() {
        GameHost host = GameHost.start();
        ContainerActivity login = host.firstScreen();
        GameHost.click(login, "huanyu_defaultlogin_tv_register");
        // The login screen starts the register page for result with function code 2. The saved
        // intent is reused below to deliver the result back to it.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(2, started.intent.getIntExtra("FUNCTION_CODE", 0));
        ContainerActivity register = GameHost.open(started.intent);
        EditText user = GameHost.view(register, "huanyu_account_register_et_user");
        host.waitUntil("offered account", () -> user.length() > 0);
        String username = user.getText().toString();
        GameHost.click(register, "huanyu_account_register_bt_register");

        host.waitUntil("login", register::isFinishing);
        // Result code 10 is the value that, fed back to the login screen below, makes that screen
        // finish too.
        assertEquals(10, shadowOf(register).getResultCode());
        assertTrue(host.lastEvent().startsWith("login ") && host.lastEvent().contains("\"username\":\"" + username + "\""));
        assertNotNull(StubServer.account(username));
        assertEquals(username, UserStore.getInstance().getAllUsers().get(0).getName());
        // Exactly one file with this prefix must exist under the root path after a single
        // registration.
        assertEquals(1, new File(ServerConfig.rootPath).list((dir, name) -> name.startsWith("sjhy_注册_")).length);
        shadowOf(login).receiveResult(started.intent, 10, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void theFormIsCheckedInOrderBeforeTheServerRefusesATakenName() {
        GameHost host = GameHost.create();
        // show_real is set before init runs. Each expect case below is valid up to the one rule it
        // breaks, in the order the form checks them.
        StubServer.config.put("show_real", "1");
        host.init();
        StubServer.addAccount("player01", "secret1", null, null);
        ContainerActivity register = openRegister(host);
        GameHost.click(register, "huanyu_account_register_bt_agree");
        expect(register, "", "", "", "请先阅读并同意用户协议和隐私政策");
        GameHost.click(register, "huanyu_account_register_tv_agree1");
        expect(register, "", "", "", "请输入账号");
        expect(register, "player01", "", "", "请输入密码");
        expect(register, "player01", "secret1", "secret2", "两次输入的密码不一致");
        // Only letters and digits are allowed. All-digit names are refused whether they are 11 or
        // 8 long. Length must be 6 to 20, so the 5-character play1 fails while player01 passes.
        expect(register, "player_01", "secret1", "secret1", "账号只能包含字母和数字");
        expect(register, "13800000000", "secret1", "secret1", "账号不能为纯数字");
        expect(register, "12345678", "secret1", "secret1", "账号不能为纯数字");
        expect(register, "play1", "secret1", "secret1", "账号长度须为6到20位");
        expect(register, "player01", "12345", "12345", "密码长度须为6到20位");
        // player01 is still in the user field from the last expect call, so with valid passwords
        // every local check passes and the server's taken-name refusal is what shows.
        GameHost.type(register, "huanyu_account_register_et_pwd1", "secret1");
        GameHost.type(register, "huanyu_account_register_et_pwd2", "secret1");
        GameHost.click(register, "huanyu_account_register_bt_register");
        host.waitUntil("refusal", () -> "username already exists".equals(GameHost.dialogText()));
        assertFalse(register.isFinishing());
        assertEquals(List.of("init"), host.events);
    }

    @Test
    public void anEmulatorMayRegisterOnlyWhenTheServerAllowsAndTheCaptchaMustMatch() throws Exception {
        GameHost host = GameHost.create();
        // Setting is_captcha makes the page show the captcha row and load an image, which the
        // assertions below wait for.
        StubServer.config.put("is_captcha", true);
        host.init();
        ContainerActivity register = openRegister(host);
        assertEquals(View.VISIBLE, GameHost.view(register, "huanyu_account_register_rl_code").getVisibility());
        ImageView captcha = GameHost.view(register, "huanyu_account_register_iv_pic_code");
        host.waitUntil("captcha image", () -> captcha.getDrawable() != null);
        // An emulator-like build fingerprint makes registration refuse locally while the server
        // does not allow emulator registration.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15");
        GameHost.click(register, "huanyu_account_register_bt_register");
        assertEquals("模拟器不能注册账号", GameHost.dialogText());

        StubServer.config.put("simulator_register", "1");
        // A second init with simulator_register 1 changes what the already open register page
        // allows, without reopening it.
        GameHost again = new GameHost(host.game).init();
        GameHost.click(register, "huanyu_account_register_bt_register");
        assertEquals("请输入图形验证码", GameHost.dialogText());
        // A wrong code passes the local check and is refused by the server. The right code is the
        // one the stub holds for the uuid that LoginManager used.
        GameHost.type(register, "huanyu_account_register_et_code", "0000");
        GameHost.click(register, "huanyu_account_register_bt_register");
        again.waitUntil("refusal", () -> "wrong captcha".equals(GameHost.dialogText()));
        GameHost.type(register, "huanyu_account_register_et_code", StubServer.captcha(captchaUuid()));
        GameHost.click(register, "huanyu_account_register_bt_register");
        again.waitUntil("login", register::isFinishing);
        assertTrue(again.lastEvent().startsWith("login "));
    }

    /** The register screen from the login screen's link, once it has filled in the offered account. */
    private static ContainerActivity openRegister(GameHost host) {
        ContainerActivity login = host.firstScreen();
        GameHost.click(login, "huanyu_defaultlogin_tv_register");
        ContainerActivity register = GameHost.open(host.nextStarted(login));
        EditText user = GameHost.view(register, "huanyu_account_register_et_user");
        // Waits until the page's own fill has landed, so a test's typing is not overwritten.
        host.waitUntil("offered account", () -> user.length() > 0);
        return register;
    }

    /** Fills the form, taps register and checks the message that it shows. */
    private static void expect(ContainerActivity register, String user, String password, String again, String message) {
        // All three fields are set on every call, so values from an earlier call never carry over.
        GameHost.type(register, "huanyu_account_register_et_user", user);
        GameHost.type(register, "huanyu_account_register_et_pwd1", password);
        GameHost.type(register, "huanyu_account_register_et_pwd2", again);
        GameHost.click(register, "huanyu_account_register_bt_register");
        assertEquals(message, GameHost.dialogText());
    }


    /**
     * Reads LoginManager's private captchaUuid from its singleton by reflection. It is the key
     * under which the stub server keeps the expected captcha text.
     */
    private static String captchaUuid() throws ReflectiveOperationException {
        Field uuid = LoginManager.class.getDeclaredField("captchaUuid");
        uuid.setAccessible(true);
        return (String) uuid.get(LoginManager.getInstance());
    }
}
