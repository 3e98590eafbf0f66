/*
 * Checks logout through GameSdkManager after a password login. loggedIn starts a GameHost, adds
 * alice, shows the first screen and logs her in through LoginManager, then returns the
 * access_token parsed from the login event. The tests follow the FUNCTION_CODE of each page that
 * showLoginPage starts, and PolicyPrefs' agreement flag, before and after a logout that succeeds
 * or fails.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.LoginCallback;
import galrelix.LoginManager;
import galrelix.PolicyPrefs;
import stubserver.StubServer;

/** Job 19: logout tells the game, clears the agreement and sends the next login to the start page. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private GameHost host;

    /** Logs alice in through the SDK after the first screen opened; returns her access token. */
    private String loggedIn() throws Exception {
        host = GameHost.start();
        StubServer.addAccount("alice", "secret1", null, null);
        host.sdk.waitForLogoAndShow();
        // The first screen before any login is page 1.
        assertEquals(1, startedPage());
        // The callback ignores its results; the test waits on the login event the game hears
        // instead.
        LoginManager.getInstance().login(host.game, "alice", "secret1", new LoginCallback() {
            public void onSuccess(String u, String p, String id, String token, String bindPhone, String identity) {
            }

            public void onFailure(String msg) {
            }
        });
        host.waitUntil("login", () -> host.lastEvent().startsWith("login "));
        assertTrue(PolicyPrefs.getInstance().isPolicyAgreed(host.game));
        // substring(6) drops the "login " prefix that GameHost puts before the JSON data.
        return new JSONObject(host.lastEvent().substring(6)).getString("access_token");
    }

    private int startedPage() {
        // Takes the start from Robolectric's queue, so each call sees a new page.
        return host.nextStarted(host.game).getIntExtra("FUNCTION_CODE", 0);
    }

    @Test
    public void logoutTellsTheGameClearsTheAgreementAndTheNextLoginGoesToTheStartPage() throws Exception {
        String token = loggedIn();
        host.sdk.showLoginPage();
        assertEquals(9, startedPage());

        host.sdk.logout(token);
        host.waitUntil("logout", () -> "logout".equals(host.lastEvent()));
        assertFalse(PolicyPrefs.getInstance().isPolicyAgreed(host.game));
        host.sdk.showLoginPage();
        // After logout the next login page is 1 again, and the one after it is 9 once more.
        assertEquals(1, startedPage());
        host.sdk.showLoginPage();
        assertEquals(9, startedPage());
    }

    @Test
    public void refusedOrUnansweredLogoutChangesNothing() throws Exception {
        String token = loggedIn();
        // An unknown token is refused, and the real token goes unanswered with 18080 down. Neither
        // changes the last event, the agreement flag or the page started next.
        host.sdk.logout("not-a-token");
        StubServer.down.add(18080);
        host.sdk.logout(token);
        host.waitUntil("no answer", () -> "网络连接失败，请稍后重试".equals(GameHost.toastText()));

        assertTrue(host.lastEvent().startsWith("login "));
        assertTrue(PolicyPrefs.getInstance().isPolicyAgreed(host.game));
        host.sdk.showLoginPage();
        assertEquals(9, startedPage());
    }
}
