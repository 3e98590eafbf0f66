/*
 * Exercises the fast-login buttons against StubServer. On the account screen, fast login registers
 * an account, logs in, stores it in UserStore and saves a screenshot. On the phone screen, reached
 * with login_type 0, it first needs the agreement. It then shows a network failure without
 * reporting any event, and succeeds once the server answers again.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huanyu.views.activitys.ContainerActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.db.UserStore;
import app.util.ServerConfig;
import stubserver.StubServer;

/** Job 5: the fast-login button of the account and the phone login screens. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {

    @Test
    public void fastLoginRegistersARandomAccountLogsInAndSavesItsScreenshot() throws Exception {
        GameHost host = GameHost.start();
        ContainerActivity page = host.firstScreen();
        // The agreement is accepted first; the phone-screen test shows that fast login is held
        // back without it.
        GameHost.click(page, "huanyu_account_login_bt_agree");
        GameHost.click(page, "huanyu_defaultlogin_bt_fastlogin");

        host.waitUntil("login", page::isFinishing);
        // lastEvent holds "login " followed by the JSON the game receives.
        JSONObject login = new JSONObject(host.lastEvent().substring("login ".length()));
        String username = login.getString("username");
        assertEquals(StubServer.account(username).get("user_id"), login.getString("user_id"));
        assertFalse(login.getString("access_token").isEmpty());
        // The stored password must be the one the stub server generated for the new account.
        assertEquals(StubServer.account(username).get("password"), UserStore.getInstance().getAllUsers().get(0).getPassword());
        // Exactly one screenshot file with that prefix must be written to ServerConfig.rootPath.
        assertEquals(1, new File(ServerConfig.rootPath).list((dir, name) -> name.startsWith("sjhy_快速登录_")).length);
        assertEquals("欢迎回来，" + username, GameHost.toastText());
    }

    @Test
    public void fastLoginOnThePhoneScreenWaitsForTheAgreementAndReportsAServerFailure() {
        GameHost host = GameHost.create();
        // Set before init, so that the first screen reads this login type.
        StubServer.config.put("login_type", "0");
        host.init();
        ContainerActivity account = host.firstScreen();
        GameHost.click(account, "huanyu_defaultlogin_bt_phone_login_tv");
        ContainerActivity phone = GameHost.open(host.nextStarted(account));
        GameHost.click(phone, "huanyu_phone_login_bt_fastlogin");
        assertEquals("请先阅读并同意用户协议和隐私政策", GameHost.dialogText());

        GameHost.click(phone, "huanyu_phone_login_by_code_bt_agree");
        // With the stub's own port down the request fails, and events still holds only init, so no
        // login was reported.
        StubServer.down.add(StubServer.port());
        GameHost.click(phone, "huanyu_phone_login_bt_fastlogin");
        host.waitUntil("failure", () -> "网络连接失败，请稍后重试".equals(GameHost.dialogText()));
        assertEquals(List.of("init"), host.events);

        StubServer.down.clear();
        GameHost.click(phone, "huanyu_phone_login_bt_fastlogin");
        host.waitUntil("login", phone::isFinishing);
        assertTrue(host.lastEvent().startsWith("login "));
        assertNotNull(UserStore.getInstance().getAllUsers());
    }
}
