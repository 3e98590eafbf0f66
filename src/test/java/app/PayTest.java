/*
 * Drives the SDK's pay call end to end under Robolectric. Each test starts a pay from the game
 * activity, opens the container page from the started intent, and reads the order id off the URL
 * that the page's web view loads. Closing the page, the back key or the page's script bridge then
 * runs an order check against the stub server, and the check's answer decides which event the game
 * hears and whether the page finishes. A subclass rewrites the channel config asset so the
 * cloud-host path is taken instead of the store page. The web view client's URL hook is also
 * exercised for payment-app schemes.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huanyu.views.activitys.ContainerActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.cloudgaming.IBdService;
import app.login.PayWebPage;
import app.util.ServerConfig;
import stubserver.StubServer;

/** Job 13: pay through the store page, the order check on close or back, and payment app links. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Each test sets this before any helper runs, because startPay and storePageOrder read it.
     */
    private GameHost host;

    /**
     * Only the token varies between calls, so tests differ in who pays and not in what is bought.
     * The started intent must carry function code 7 before it is opened as a ContainerActivity.
     */
    private ContainerActivity startPay(String token) {
        host.sdk.pay("cp-1", "60 gems", "gems60", "6", "100001", token, "ext", "s1", "r1", "10", "hero");
        Intent intent = host.nextStarted(host.game);
        assertEquals(7, intent.getIntExtra("FUNCTION_CODE", 0));
        return GameHost.open(intent);
    }

    /**
     * Looks the web view up by resource name on every call, so it works for any page instance the
     * tests open.
     */
    private static ShadowWebView web(ContainerActivity page) {
        return shadowOf((WebView) GameHost.view(page, "huanyu_function_webview"));
    }

    private String storePageOrder(ContainerActivity page) {
        host.waitUntil("store page", () -> web(page).getLastLoadedUrl() != null);
        String url = web(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ServerConfig.serverUrl + "store/index?orderId="));
        return url.substring(url.indexOf('=') + 1);
    }

    /**
     * Marking the order paid on the stub before the close makes the close-triggered check succeed.
     * Two events means init plus the pay result, and code "0" with the completion toast and a
     * finishing page is the paid path.
     */
    @Test
    public void payOpensTheStorePageAndClosingAPaidOrderTellsTheGame() {
        host = GameHost.start();
        StubServer.addAccount("alice", "secret1", null, null);
        ContainerActivity page = startPay(StubServer.tokenFor("alice"));
        assertTrue(StubServer.markPaid(storePageOrder(page)));

        GameHost.click(page, "huanyu_function_bt_close");
        host.waitUntil("pay result", () -> host.events.size() == 2);
        assertEquals("pay {\"code\":\"0\",\"msg\":\"close web pay\"}", host.lastEvent());
        assertEquals("支付完成", GameHost.toastText());
        assertTrue(page.isFinishing());
    }

    @Test
    public void backKeyOrThePageScriptOnAnUnpaidOrderReportsPayFailed() {
        host = GameHost.start();
        StubServer.addAccount("alice", "secret1", null, null);
        ContainerActivity page = startPay(StubServer.tokenFor("alice"));
        storePageOrder(page);
        // The back key alone, with the order still unpaid on the stub, must lead to the failed-pay
        // event and the page finishing.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.waitUntil("pay result", () -> page.isFinishing());
        assertEquals(List.of("init", "payFailed order not paid"), host.events);

        ContainerActivity second = startPay(StubServer.tokenFor("alice"));
        String order = storePageOrder(second);
        // The script bridge is registered under the name android. Calling its closeWebView with
        // the order id takes the same check path as the close button.
        Object bridge = web(second).getJavascriptInterface("android");
        ((PayWebPage) bridge).closeWebView(order);
        host.waitUntil("pay result", () -> second.isFinishing());
        assertEquals("payFailed order not paid", host.lastEvent());

        // An HTML body in place of the check's JSON reply still closes the page. The failure event
        // then carries an empty message, so only the "payFailed " prefix remains.
        StubServer.replies.put("pay/unifiedCheck", "<html></html>");
        ContainerActivity third = startPay(StubServer.tokenFor("alice"));
        storePageOrder(third);
        GameHost.click(third, "huanyu_function_bt_close");
        host.waitUntil("unreadable check", third::isFinishing);
        assertEquals("payFailed ", host.lastEvent());
    }

    /**
     * An order refused for an unknown token shows the server's message and never loads the store
     * page. A check that cannot reach the server shows the network dialog, keeps the page open and
     * sends no pay event.
     */
    @Test
    public void failedOrderOrCheckShowsTheMessageAndKeepsThePage() {
        host = GameHost.start();
        ContainerActivity page = startPay("no-such-token");
        host.waitUntil("order refused", () -> "not logged in".equals(GameHost.dialogText()));
        assertNull(web(page).getLastLoadedUrl());

        StubServer.addAccount("alice", "secret1", null, null);
        page = startPay(StubServer.tokenFor("alice"));
        storePageOrder(page);
        // Taking port 18080 down only after the store page loaded makes the check fail, not the
        // order.
        StubServer.down.add(18080);
        GameHost.click(page, "huanyu_function_bt_close");
        host.waitUntil("check failed", () -> "网络连接失败，请稍后重试".equals(GameHost.dialogText()));
        assertFalse(page.isFinishing());
        assertEquals(List.of("init"), host.events);
    }

    @Test
    public void withYunPayOpenTheStoreLinkGoesToTheCloudHostAndThePageCloses() throws Exception {
        host = GameHost.start();
        StubServer.addAccount("alice", "secret1", null, null);
        List<String> sent = new ArrayList<>();
        // Registering this binder for the cloud service component lets the SDK's bind succeed in
        // Robolectric. Each message it receives is recorded as UTF-8 text, and it returns 0.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming"), new IBdService.Stub() {
                    public int sendBytes(byte[] data) {
                        sent.add(new String(data, StandardCharsets.UTF_8));
                        return 0;
                    }
                });
        host.sdk.pay("cp-1", "60 gems", "gems60", "6", "100001", StubServer.tokenFor("alice"), "ext", "s1", "r1", "10", "hero");
        // Retargets the started intent to YunPayActivity so the page reads the channel config with
        // the cloud pay flag on.
        Intent intent = host.nextStarted(host.game).setClass(host.game, YunPayActivity.class);
        ActivityController<YunPayActivity> controller = Robolectric.buildActivity(YunPayActivity.class, intent).setup();
        ContainerActivity page = controller.get();

        // The toast marks the send. Idling 100 ms more lets any delayed work run first, so the
        // check below requires exactly one message, not merely at least one.
        host.waitUntil("message", () -> "msg send".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, sent.size());
        // The message is JSON with type PAY and the store page URL, with an SO order id, as its
        // data. The web view loaded nothing, so the order went to the cloud host instead of the
        // page.
        JSONObject msg = new JSONObject(sent.get(0));
        assertEquals("PAY", msg.getString("type"));
        assertTrue(msg.getString("data").startsWith(ServerConfig.serverUrl + "store/index?orderId=SO"));
        assertNull(web(page).getLastLoadedUrl());
        host.waitUntil("page closed", page::isFinishing);
        // Tears down the activity that was built here with Robolectric.buildActivity rather than
        // through GameHost.
        controller.pause().stop().destroy();
    }

    /** The SDK's page as a build with Yun_Pay_Open set to true in channel_config.xml reads it. */
    public static class YunPayActivity extends ContainerActivity {
        /**
         * Built on the first getAssets call and then reused, so every read of channel_config.xml
         * during the page's life sees the same rewritten text.
         */
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            if (assets == null) {
                assets = GameHost.assets(this, "channel_config.xml", "<Yun_Pay_Open>false</Yun_Pay_Open>",
                        "<Yun_Pay_Open>true</Yun_Pay_Open>");
            }
            return assets;
        }
    }

    /**
     * While a payment app is missing, its scheme is consumed and raises an install prompt whose
     * positive button opens a download page. Once the package is installed, the same scheme is
     * started as a view intent with the URL as its data. A plain http URL returns false.
     */
    @Test
    public void paymentAppLinksOpenTheAppOrOfferToInstallIt() {
        host = GameHost.start();
        ContainerActivity page = startPay("t");
        WebView webView = GameHost.view(page, "huanyu_function_webview");
        WebViewClient client = web(page).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp?x=1"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未安装支付宝，是否立即安装？", shadowOf(prompt).getMessage().toString());
        GameHost.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("https://d.alipay.com", shadowOf(page).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?x=1"));
        assertEquals("未安装微信，是否立即安装？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Installing a package under this name in the shadow package manager turns the weixin
        // scheme from the install prompt into a direct start.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(wechat);
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?x=2"));
        assertEquals("weixin://wap/pay?x=2", shadowOf(page).getNextStartedActivity().getDataString());
        // This scheme is started directly with no package installed, unlike the two schemes above.
        assertTrue(client.shouldOverrideUrlLoading(webView, "upwrp://pay?x=3"));
        assertEquals("upwrp://pay?x=3", shadowOf(page).getNextStartedActivity().getDataString());
        // Returning false leaves the web view to load the http URL itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/store/index"));
    }
}
