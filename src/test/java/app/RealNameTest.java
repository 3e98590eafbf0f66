/*
 * Tests real-name verification, from startIdentify through to the game's VerifyCallback.
 * startIdentify is called with request code 1 and a callback that records each outcome as text in
 * results, and the page it starts for result with function code 8 is opened. submit fills in the
 * name and ID and taps confirm. Outcomes are then read from results, the stub account's fields and
 * the dialog text. Empty or short input is refused locally before any request, while a server
 * refusal or no reply keeps the page open.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.callback.VerifyCallback;
import stubserver.StubServer;

/** Job 14: real-name verification from startIdentify to the game's VerifyCallback. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * Holds outcomes as "success <result>" or "failed <code>" in arrival order. Tests compare the
     * whole list, so a repeated callback would show up.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private GameHost host;

    private ContainerActivity startIdentify(String token) {
        host.sdk.startIdentify(host.game, 1, token, new VerifyCallback() {
            public void onSuccess(String result) {
                results.add("success " + result);
            }

            public void onFailed(int code) {
                results.add("failed " + code);
            }
        });
        // The SDK must start the page for result, with the request code that was given (1) and
        // function code 8.
        ShadowActivity.IntentForResult started = shadowOf(host.game).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(8, started.intent.getIntExtra("FUNCTION_CODE", 0));
        return GameHost.open(started.intent);
    }

    private void submit(ContainerActivity page, String name, String id) {
        GameHost.<EditText>view(page, "huanyu_smrz_et_name").setText(name);
        GameHost.<EditText>view(page, "huanyu_smrz_et_numbers").setText(id);
        GameHost.click(page, "huanyu_smrz_bt_confirm");
    }

    @Test
    public void verifiedNameAndIdAreStoredAndTheGameHearsSuccess() {
        host = GameHost.start();
        // Waits for the anti-addiction text, because the page shows it in its message view and the
        // assertion below compares it.
        host.waitUntil("anti-addiction", () -> !host.sdk.getAntiAddictionMsg().isEmpty());
        StubServer.addAccount("alice", "secret1", null, null);
        ContainerActivity page = startIdentify(StubServer.tokenFor("alice"));
        assertEquals("stub anti-addiction notice", GameHost.<TextView>view(page, "huanyu_smrz_tv_msg").getText().toString());

        // The spaces around the name are trimmed before storing. The verification result text is
        // "success", so the recorded line reads "success success".
        submit(page, " 张三 ", "11010119900307123X");
        host.waitUntil("verified", () -> !results.isEmpty());
        assertEquals(List.of("success success"), results);
        assertEquals("张三", StubServer.account("alice").get("name"));
        assertEquals("11010119900307123X", StubServer.account("alice").get("identity"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyOrShortFieldsAreRefusedBeforeAnyRequest() {
        host = GameHost.start();
        ContainerActivity page = startIdentify("t");
        // A name of only spaces counts as empty. An ID of 16 characters fails the length check,
        // while 18 characters pass the local checks.
        submit(page, "  ", "11010119900307123X");
        assertEquals("请输入姓名！", GameHost.dialogText());
        submit(page, "张三", "");
        assertEquals("请输入身份证号码！", GameHost.dialogText());
        submit(page, "张三", "1101011990030712");
        assertEquals("身份证号码输入有误！", GameHost.dialogText());
        assertTrue(results.isEmpty());
        assertFalse(page.isFinishing());
    }

    @Test
    public void refusedOrUnansweredVerificationKeepsThePageOpen() {
        host = GameHost.start();
        StubServer.addAccount("alice", "secret1", null, null);
        ContainerActivity page = startIdentify(StubServer.tokenFor("alice"));
        // An 18-character ID ending in letters passes the local checks and reaches the server,
        // which refuses it. The callback gets -1002, the dialog shows the server's message and the
        // stored identity stays empty.
        submit(page, "张三", "1101011990030712AB");
        host.waitUntil("refused", () -> !results.isEmpty());
        assertEquals(List.of("failed -1002"), results);
        assertEquals("invalid ID number", GameHost.dialogText());
        assertEquals("", StubServer.account("alice").get("identity"));

        // With the port down, the network dialog appears but the callback is not called again, so
        // results still holds only the earlier failure.
        StubServer.down.add(18080);
        submit(page, "张三", "11010119900307123X");
        host.waitUntil("no answer", () -> "网络连接失败，请稍后重试".equals(GameHost.dialogText()));
        assertEquals(List.of("failed -1002"), results);
        assertFalse(page.isFinishing());
    }
}
