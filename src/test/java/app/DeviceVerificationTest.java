/*
 * Drives the device verification screen, opened through GameHost.open(10, ...) with a phone extra,
 * against StubServer. One test reads the code the stub sent and confirms it. One checks the
 * empty-code prompt and the count of remaining tries. One checks a refused send, an unanswered
 * send and leaving by the back button. Each test starts its own GameHost, and the helpers open and
 * text keep the view lookups short.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galrelix.LoginManager;
import stubserver.StubServer;

/** Job 11: device verification by an SMS code sent to the given phone. */
@RunWith(RobolectricTestRunner.class)
public class DeviceVerificationTest {

    /**
     * Eleven digits; the masked hint checked below keeps the first three and the last four.
     */
    private static final String PHONE = "13800001111";

    @Test
    public void theCodeSentToThePhoneVerifiesTheDeviceWithResult30() {
        GameHost host = GameHost.start();
        // A user_id is put in the session first, so the last assertion shows that a successful
        // verification empties it.
        LoginManager.getInstance().getSession().put("user_id", "1");
        ContainerActivity page = open(PHONE);
        assertEquals("验证码已发送至138xxxx1111", text(page, "huanyu_deviceverification_tv1"));

        GameHost.click(page, "huanyu_device_verification_bt_getCode");
        // Clicking get-code starts a countdown, so the button's label changes and the button stays
        // disabled while it runs.
        host.waitUntil("countdown", () -> text(page, "huanyu_device_verification_bt_getCode").equals("59秒后重试"));
        assertFalse(GameHost.view(page, "huanyu_device_verification_bt_getCode").isEnabled());
        // The stub server records each code it sends per phone, so the test types exactly the code
        // the page asked for.
        GameHost.<TextView>view(page, "huanyu_device_verification_et_code").setText(StubServer.lastCode(PHONE));
        GameHost.click(page, "huanyu_device_verification_bt_confirm");
        host.waitUntil("verified", page::isFinishing);
        assertEquals(30, shadowOf(page).getResultCode());
        assertEquals("验证成功", GameHost.toastText());
        assertTrue(LoginManager.getInstance().getSession().isEmpty());
    }

    @Test
    public void anEmptyCodeIsRefusedAndThreeWrongCodesUseUpTheTries() {
        GameHost host = GameHost.start();
        ContainerActivity page = open(PHONE);
        GameHost.click(page, "huanyu_device_verification_bt_confirm");
        assertEquals("请输入验证码", GameHost.dialogText());

        GameHost.<TextView>view(page, "huanyu_device_verification_et_code").setText("000000");
        // left runs 2, 1, 0, so three wrong confirms each report one fewer try, and the click
        // after the loop meets the used-up message.
        for (int left = 2; left >= 0; left--) {
            GameHost.click(page, "huanyu_device_verification_bt_confirm");
            String error = "验证码错误，还可尝试" + left + "次";
            host.waitUntil(error, () -> text(page, "huanyu_deviceverification_tv2").equals(error));
        }
        GameHost.click(page, "huanyu_device_verification_bt_confirm");
        assertEquals("验证次数已用完，请重新获取验证码", GameHost.dialogText());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aRefusedOrUnansweredSendCanBeRetriedAndBackLeavesWithResult40() {
        GameHost host = GameHost.start();
        // A seven-digit number, which the server refuses with its own message; the get-code button
        // must stay enabled so the send can be retried.
        ContainerActivity page = open("1380000");
        GameHost.click(page, "huanyu_device_verification_bt_getCode");
        host.waitUntil("refusal", () -> "invalid phone or email".equals(GameHost.dialogText()));
        assertTrue(GameHost.view(page, "huanyu_device_verification_bt_getCode").isEnabled());

        // With port 18080 marked down, the next send gets no answer and the page shows a network
        // failure instead of starting a countdown.
        StubServer.down.add(18080);
        GameHost.click(page, "huanyu_device_verification_bt_getCode");
        host.waitUntil("no answer", () -> "网络连接失败，请稍后重试".equals(GameHost.dialogText()));
        assertTrue(GameHost.view(page, "huanyu_device_verification_bt_getCode").isEnabled());
        GameHost.click(page, "huanyu_deviceverification_bt_back");
        assertTrue(page.isFinishing());
        assertEquals(40, shadowOf(page).getResultCode());
    }

    /**
     * Puts the phone into the extras under "phone" and opens the container activity with function
     * code 10.
     */
    private static ContainerActivity open(String phone) {
        Bundle extras = new Bundle();
        extras.putString("phone", phone);
        return GameHost.open(10, extras);
    }

    private static String text(ContainerActivity page, String id) {
        return GameHost.<TextView>view(page, id).getText().toString();
    }
}
