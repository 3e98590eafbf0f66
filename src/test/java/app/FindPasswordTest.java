/*
 * Drives password recovery. The chooser, opened with function code 12, passes on to the phone
 * (13), email (14) or customer-service (15) page; these pages are also opened directly. The phone
 * and email forms get a code from StubServer and change the stored password, and the phone form
 * checks its fields before sending. The web page (5) loads the server's forgot-password page,
 * exposes FindPwdWebPage as the "android" script bridge, and routes calls, permissions and outside
 * links. fill types into the four fields of a form, whose view ids are built from the form name,
 * and then clicks confirm.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.login.FindPwdWebPage;
import stubserver.StubServer;

/** Job 10: password recovery by phone, by email, through customer service and on the server's web page. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

    @Test
    public void theChooserLeadsToThePhonePageWhoseSmsCodeResetsThePassword() {
        GameHost host = GameHost.start();
        // The phone goes in the third argument, as the email goes in the fourth argument in the
        // next test.
        StubServer.addAccount("alice01", "oldpass", "13800001111", null);
        ContainerActivity chooser = GameHost.open(12, null);
        GameHost.click(chooser, "huanyu_findpwd_methods_tv_phone");
        // The chooser closes as it starts the next page, which nextStarted hands back as an
        // intent.
        assertTrue(chooser.isFinishing());
        Intent next = host.nextStarted(chooser);
        assertEquals(13, next.getIntExtra("FUNCTION_CODE", 0));

        ContainerActivity page = GameHost.open(next);
        GameHost.type(page, "huanyu_findpwd_byphone_et_phone", "13800001111");
        GameHost.click(page, "huanyu_findpwd_byphone_bt_getCode");
        // Waits until the stub has recorded a code for this phone, then fills the form with that
        // code.
        host.waitUntil("sms code", () -> StubServer.lastCode("13800001111") != null);
        fill(page, "byphone", "13800001111", StubServer.lastCode("13800001111"), "newpass1", "newpass1");
        host.waitUntil("reset", () -> "密码重置成功".equals(GameHost.dialogText()));
        // The account's password on the stub server has changed, not only the dialog shown.
        assertEquals("newpass1", StubServer.account("alice01").get("password"));
        host.waitUntil("page closed", page::isFinishing);
    }

    @Test
    public void theChooserLeadsToTheEmailPageWhoseMailedCodeResetsThePassword() {
        GameHost host = GameHost.start();
        StubServer.addAccount("bob0001", "oldpass", null, "bob@example.com");
        ContainerActivity chooser = GameHost.open(12, null);
        GameHost.click(chooser, "huanyu_findpwd_methods_tv_email");
        Intent next = host.nextStarted(chooser);
        assertEquals(14, next.getIntExtra("FUNCTION_CODE", 0));

        ContainerActivity page = GameHost.open(next);
        GameHost.click(page, "huanyu_findpwd_byemail_bt_confirm");
        // Confirming an empty form asks for the email before anything is sent.
        assertEquals("请输入邮箱", GameHost.dialogText());
        GameHost.type(page, "huanyu_findpwd_byemail_et_email", "bob@example.com");
        GameHost.click(page, "huanyu_findpwd_byemail_bt_getCode");
        host.waitUntil("mail code", () -> StubServer.lastCode("bob@example.com") != null);
        fill(page, "byemail", "bob@example.com", StubServer.lastCode("bob@example.com"), "newpass2", "newpass2");
        host.waitUntil("reset", () -> "密码重置成功".equals(GameHost.dialogText()));
        assertEquals("newpass2", StubServer.account("bob0001").get("password"));
    }

    @Test
    public void thePhoneFormIsCheckedBeforeSendingAndAServerRefusalIsShown() {
        GameHost host = GameHost.start();
        ContainerActivity page = GameHost.open(13, null);
        // Each row holds phone, code, password, repeat and the expected dialog, and each row fills
        // one more field so that the next check is reached. Passwords of 5 and 21 characters fall
        // just outside 6 to 20, so the last two rows test both ends.
        String[][] cases = {
            {"", "", "", "", "请输入手机号"},
            {"1380000111", "", "", "", "手机号格式不正确"},
            {"13800001111", "", "", "", "请输入验证码"},
            {"13800001111", "123456", "", "newpass1", "请输入密码"},
            {"13800001111", "123456", "newpass1", "", "请输入密码"},
            {"13800001111", "123456", "newpass1", "newpass2", "两次输入的密码不一致"},
            {"13800001111", "123456", "new12", "new12", "密码长度须为6到20位"},
            {"13800001111", "123456", "abcdefghij0123456789x", "abcdefghij0123456789x", "密码长度须为6到20位"},
        };
        for (String[] c : cases) {
            fill(page, "byphone", c[0], c[1], c[2], c[3]);
            // The message names the row by phone and passwords, so a failing row is easy to find.
            assertEquals(c[0] + "/" + c[2] + "/" + c[3], c[4], GameHost.dialogText());
        }
        // A valid form is sent, and the stub refuses it because it has no account for this number;
        // the page stays open.
        fill(page, "byphone", "13800001111", "123456", "newpass1", "newpass1");
        host.waitUntil("refusal", () -> "no account with this phone".equals(GameHost.dialogText()));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aCodeCountdownGoesOnAfterThePageIsPausedAndResumed() {
        GameHost host = GameHost.start();
        for (String form : new String[] {"byemail", "byphone"}) {
            Intent intent = new Intent().putExtra("FUNCTION_CODE", form.equals("byphone") ? 13 : 14);
            // Built with an ActivityController rather than GameHost.open, so the page can be
            // paused and resumed.
            ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
                    intent.setClassName("com.unity3d.player", ContainerActivity.class.getName())).setup();
            ContainerActivity page = controller.get();
            // The phone form gets a phone number and the email form an email, in fields named
            // after the form.
            GameHost.type(page, "huanyu_findpwd_" + form + "_et_" + (form.equals("byphone") ? "phone" : "email"),
                    form.equals("byphone") ? "13800001111" : "bob@example.com");
            GameHost.click(page, "huanyu_findpwd_" + form + "_bt_getCode");
            TextView button = GameHost.view(page, "huanyu_findpwd_" + form + "_bt_getCode");
            host.waitUntil(form + " countdown", () -> button.getText().toString().equals("59秒后重试"));
            // After pause and resume the label must go on from 59 to 58, neither restarting nor
            // stopping.
            controller.pause().resume();
            host.waitUntil(form + " countdown after resume", () -> button.getText().toString().equals("58秒后重试"));
        }
    }

    @Test
    public void theChooserAlsoOffersCustomerServiceAndBack() {
        GameHost host = GameHost.start();
        ContainerActivity chooser = GameHost.open(12, null);
        GameHost.click(chooser, "huanyu_findpwd_methods_tv_server");
        Intent next = host.nextStarted(chooser);
        assertEquals(15, next.getIntExtra("FUNCTION_CODE", 0));
        ContainerActivity service = GameHost.open(next);
        GameHost.click(service, "huanyu_findpwd_byserver_bt_confirm");
        // Confirming the customer-service page just closes it.
        assertTrue(service.isFinishing());

        chooser = GameHost.open(12, null);
        GameHost.click(chooser, "huanyu_findpwd_methods_iv_back");
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void theWebPageLoadsTheServersPageAndAnswersItsScript() {
        GameHost.start();
        ContainerActivity page = GameHost.open(5, null);
        WebView web = GameHost.view(page, "huanyu_find_pwd_webview");
        // The web page loads the forgot-password path of the local stub server.
        assertEquals("http://127.0.0.1:18080/center/forgetpassword", shadowOf(web).getLastLoadedUrl());
        FindPwdWebPage script = (FindPwdWebPage) shadowOf(web).getJavascriptInterface("android");

        // Each bridge method takes a JSON string; the title field replaces the text of the page's
        // title view.
        script.startTitle("{\"title\":\"找回密码\"}");
        assertEquals("找回密码", GameHost.<TextView>view(page, "huanyu_find_pwd_title").getText().toString());
        script.startCallPhone("{\"phone\":\"4000000000\"}");
        // A call first opens a confirm dialog showing the number; its positive button asks for the
        // call permission with request code 39.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("即将拨打客服电话:4000000000", shadowOf(ask).getMessage().toString());
        GameHost.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(39, shadowOf(page).getLastRequestedPermission().requestCode);
        // Granting the permission starts an ACTION_CALL intent to the tel: URI of that number.
        page.onRequestPermissionsResult(39, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // An empty result counts as a refusal, and once the main looper runs it shows a message
        // instead of calling.
        page.onRequestPermissionsResult(39, new String[0], new int[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未获得拨打电话权限，无法拨打客服电话", GameHost.dialogText());
        // startLoginOut closes the page.
        script.startLoginOut("");
        assertTrue(page.isFinishing());
    }

    @Test
    public void theWebPageAnswersItsScriptFromTheBridgeThread() throws InterruptedException {
        GameHost.start();
        ContainerActivity page = GameHost.open(5, null);
        FindPwdWebPage script = (FindPwdWebPage) shadowOf(GameHost.<WebView>view(page, "huanyu_find_pwd_webview")).getJavascriptInterface("android");
        Throwable[] thrown = new Throwable[1];
        for (String json : new String[] {"{\"phone\":\"4000000000\"}", "no json"}) {
            // Script calls arrive on a thread other than the main one, as WebView script bridges
            // do, and neither call may throw there, even for text that is not JSON.
            Thread bridge = new Thread(() -> script.startCallPhone(json));
            bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
            bridge.start();
            bridge.join();
            // Idling the main looper runs whatever the bridge posted, so the dialog exists for the
            // check after the loop.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(thrown[0]);
        }
        // The latest dialog still carries the number from the valid JSON.
        assertEquals("即将拨打客服电话:4000000000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theWebPageHandsOutsideLinksAndPhoneNumbersToOtherApps() {
        GameHost.start();
        ContainerActivity page = GameHost.open(5, null);
        WebView web = GameHost.view(page, "huanyu_find_pwd_webview");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An outside https link is handed to another app, and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://kefu.example.com/chat"));
        assertEquals("https://kefu.example.com/chat", shadowOf(page).getNextStartedActivity().getDataString());
        // A tel: link opens the dialer rather than calling straight away.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4000000000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page).getNextStartedActivity().getAction());
        // A link on the server's own host stays in the WebView and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/center/other"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * form is "byphone" or "byemail"; it builds the ids and chooses whether the first field is
     * et_phone or et_email.
     */
    private static void fill(ContainerActivity page, String form, String to, String code, String password, String again) {
        GameHost.type(page, "huanyu_findpwd_" + form + "_et_" + (form.equals("byphone") ? "phone" : "email"), to);
        GameHost.type(page, "huanyu_findpwd_" + form + "_et_code", code);
        GameHost.type(page, "huanyu_findpwd_" + form + "_et_pwd1", password);
        GameHost.type(page, "huanyu_findpwd_" + form + "_et_pwd2", again);
        GameHost.click(page, "huanyu_findpwd_" + form + "_bt_confirm");
    }
}
