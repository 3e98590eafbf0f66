/*
 * Checks the auto-login screen that a stored account brings up as the first screen: a countdown,
 * then a password login with the stored credentials. Each case starts the SDK, consumes the first
 * started intent and saves player01, so the next first screen is auto login. Every way out that is
 * not a login, whether a switch, a missing account, a password of "0" or a refusal, leads to
 * function code 1 with only the init event recorded.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.login.db.UserStore;
import galrelix.PolicyPrefs;
import stubserver.StubServer;

/** Job 8: auto login, FUNCTION_CODE 9, with two seconds to switch account. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void theLastAccountLogsInAfterTheCountdown() {
        GameHost host = storedAccount("secret1");
        String userId = StubServer.addAccount("player01", "secret1", null, null);
        ContainerActivity page = host.firstScreen();
        assertEquals("账号：player01", GameHost.<TextView>view(page, "huanyu_auto_login_account").getText().toString());
        // The countdown text shows 2 seconds before the login fires.
        host.waitUntil("countdown", () -> "2秒后自动登录".equals(GameHost.<TextView>view(page, "huanyu_auto_login_tv").getText().toString()));

        host.waitUntil("login", page::isFinishing);
        assertTrue(host.lastEvent().contains("\"user_id\":\"" + userId + "\""));
        assertEquals("欢迎回来，player01", GameHost.toastText());
    }

    @Test
    public void switchingAccountOpensTheStartPageWithoutLoggingIn() {
        GameHost host = storedAccount("secret1");
        StubServer.addAccount("player01", "secret1", null, null);
        // Set to true first so the switch can be seen clearing it.
        PolicyPrefs.getInstance().setPolicyAgreed(host.game, true);
        ContainerActivity page = host.firstScreen();
        GameHost.click(page, "huanyu_auto_login_tv_switch");

        // Switching starts function code 1 and finishes the auto-login page without any login
        // event.
        assertEquals(1, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));
        assertTrue(page.isFinishing());
        assertFalse(PolicyPrefs.getInstance().isPolicyAgreed(host.game));
        assertEquals(List.of("init"), host.events);
    }

    @Test
    public void noAccountAnAccountWithoutPasswordOrARefusedLoginFallBackToTheStartPage() {
        GameHost host = GameHost.start();
        host.sdk.waitForLogoAndShow();
        // Consumes the first screen's intent so the next one read is the fallback.
        host.nextStarted(host.game);
        // Opened directly because the store is empty; the page finishes on its own.
        ContainerActivity page = GameHost.open(9, null);
        host.waitUntil("no account", page::isFinishing);
        assertEquals(1, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));

        // A stored password of "0" counts as no password, so the page finishes at once.
        host = storedAccount("0");
        page = host.firstScreen();
        assertTrue(page.isFinishing());
        assertEquals(1, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));

        host = storedAccount("secret1");
        // The server holds a different password, so the stored one is refused and the toast shows
        // the server's text.
        StubServer.addAccount("player01", "changed1", null, null);
        page = host.firstScreen();
        host.waitUntil("refusal", () -> "wrong password".equals(GameHost.toastText()));
        assertTrue(page.isFinishing());
        assertEquals(1, host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0));
        assertEquals(List.of("init"), host.events);
    }

    /** A started SDK whose user store holds player01 with this password, as a login leaves it. */
    private static GameHost storedAccount(String password) {
        GameHost host = GameHost.start();
        host.sdk.waitForLogoAndShow();
        // Drops the intent for the screen shown before the account existed.
        host.nextStarted(host.game);
        UserStore.getInstance().saveUser("player01", password, "0", "0", "0", "0");
        return host;
    }
}
