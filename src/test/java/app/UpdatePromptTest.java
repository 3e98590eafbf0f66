/*
 * Tests that an update found by the init's update check holds init back and shows an update page.
 * When StubServer.update has data, begin() starts a ContainerActivity with function code 16 and
 * reports no event to the game, and the page's submit button opens update_url. A bare success
 * reply from a local HttpServer must still call the checker's completion callback, and the update
 * page must stay open on a back press.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.huanyu.views.activitys.ContainerActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ServerConfig;
import galrelix.UpdateChecker;
import stubserver.StubServer;

/** Job 17: an update found during init holds init back and opens the update page. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @Test
    public void anUpdateHoldsInitBackAndItsPageOpensTheUpdateUrl() {
        GameHost host = GameHost.create();
        // Filling StubServer.update before begin() is what makes the update check find an update;
        // the third test sets only a title and still gets the page.
        StubServer.update.put("title", "发现新版本");
        StubServer.update.put("content", "修复了已知问题");
        StubServer.update.put("update_url", "http://127.0.0.1:18080/game.apk");
        Intent started = host.begin().nextStarted(host.game);
        // The test opens this intent and finds the update views in it, so code 16 selects the
        // update page; an empty event list shows init has reported nothing yet.
        assertEquals(16, started.getIntExtra("FUNCTION_CODE", 0));
        assertTrue(host.events.isEmpty());

        ContainerActivity page = GameHost.open(started);
        assertEquals("发现新版本", GameHost.<TextView>view(page, "huanyu_update_title").getText().toString());
        assertEquals("修复了已知问题", GameHost.<TextView>view(page, "huanyu_update_content").getText().toString());
        GameHost.click(page, "huanyu_update_submit_bt");
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18080/game.apk", download.getDataString());
    }

    @Test
    public void aSuccessWithoutUpdateDataLetsInitGoOn() throws Exception {
        GameHost host = GameHost.start();
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back to
        // point ServerConfig.serverUrl at this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every path answers success with no update fields, so the checker must treat the
            // reply as no update and go on.
            byte[] body = "{\"success\":true,\"msg\":\"ok\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ServerConfig.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A one-element array lets the lambda set the flag; the test passes once the completion
        // callback has run.
        boolean[] done = new boolean[1];
        UpdateChecker.getInstance().checkUpdate(host.game, () -> done[0] = true);
        host.waitUntil("the update check", () -> done[0]);
        server.stop(0);
    }

    @Test
    public void theUpdatePageKeepsTheBackPress() {
        GameHost host = GameHost.create();
        StubServer.update.put("title", "发现新版本");
        ContainerActivity page = GameHost.open(host.begin().nextStarted(host.game));
        // The update page stays open on a back press.
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }
}
