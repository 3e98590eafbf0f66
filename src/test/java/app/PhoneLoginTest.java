/*
 * Tests phone code login on the first screen that the SDK shows when the stub config sets
 * login_type 5. The success path agrees to the terms, requests a code, types the code the stub
 * server issued for that number and logs in. It then checks the login event, the stored user
 * record and the welcome toast. The failure path walks the local checks in their order and then
 * the server's refusals of the number and of the code.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.db.UserStore;
import app.util.SdkRecord;
import stubserver.StubServer;

/** Job 6: phone code login, FUNCTION_CODE 4, the first screen with login type 5. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void theSentCodeLogsThePhoneInAndTheButtonCountsDown() {
        // Uses create and then init, rather than start, so the stub config is changed before init
        // runs.
        GameHost host = GameHost.create();
        StubServer.config.put("login_type", "5");
        host.init();
        ContainerActivity page = host.firstScreen();
        GameHost.click(page, "huanyu_phone_login_by_code_bt_agree");
        GameHost.type(page, "huanyu_phone_login_by_code_et_phone", "13800000001");
        Button getCode = GameHost.view(page, "huanyu_phone_login_by_code_bt_getCode");
        GameHost.click(getCode);
        // The button is disabled as soon as it is clicked and stays disabled after the first tick
        // shows 59 seconds.
        assertFalse(getCode.isEnabled());
        host.waitUntil("first tick", () -> "59秒后重试".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());

        GameHost.type(page, "huanyu_phone_login_et_code", StubServer.lastCode("13800000001"));
        GameHost.click(page, "huanyu_phone_login_by_code_bt_login");
        host.waitUntil("login", page::isFinishing);
        // The login event must carry the user_id that the stub server assigned to this phone
        // number, and the stored record must be flagged as a phone login.
        assertTrue(host.lastEvent().contains("\"user_id\":\"" + StubServer.account("13800000001").get("user_id") + "\""));
        SdkRecord stored = UserStore.getInstance().getAllUsers().get(0);
        assertEquals("13800000001", stored.getName());
        assertTrue(stored.isPhone());
        assertEquals("欢迎回来，13800000001", GameHost.toastText());
    }

    @Test
    public void missingOrWrongPhoneAndCodeStopTheLogin() {
        GameHost host = GameHost.create();
        StubServer.config.put("login_type", "5");
        host.init();
        ContainerActivity page = host.firstScreen();
        // Agreement is checked before the phone number, so an empty form yields the agreement
        // message first. Tapping the agreement text then counts as agreeing.
        GameHost.click(page, "huanyu_phone_login_by_code_bt_getCode");
        assertEquals("请先阅读并同意用户协议和隐私政策", GameHost.dialogText());
        GameHost.click(page, "huanyu_phone_login_by_code_tv_agree1");
        GameHost.click(page, "huanyu_phone_login_by_code_bt_getCode");
        assertEquals("请输入手机号", GameHost.dialogText());

        GameHost.type(page, "huanyu_phone_login_by_code_et_phone", "12345");
        Button getCode = GameHost.view(page, "huanyu_phone_login_by_code_bt_getCode");
        GameHost.click(getCode);
        host.waitUntil("refusal", () -> "invalid phone or email".equals(GameHost.dialogText()));
        // Once the server refuses the number, the button is enabled again, so no countdown runs.
        assertTrue(getCode.isEnabled());

        GameHost.click(page, "huanyu_phone_login_by_code_bt_login");
        assertEquals("请输入验证码", GameHost.dialogText());
        GameHost.type(page, "huanyu_phone_login_et_code", "123456");
        GameHost.click(page, "huanyu_phone_login_by_code_bt_login");
        // A wrong code is reported as a toast rather than a dialog. It leaves the page open and
        // sends no login event.
        host.waitUntil("wrong code", () -> "wrong code".equals(GameHost.toastText()));
        assertFalse(page.isFinishing());
        assertEquals(List.of("init"), host.events);
    }
}
