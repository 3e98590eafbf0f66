/*
 * Checks GameSdkManager.init end to end against StubServer. It covers the config init applies to
 * AppConfig and ServerConfig, the images and messages fetched afterwards, the fallback between
 * ports 18080 and 18081, and the install report sent once. It also covers the WebApi and
 * UrlChecker calls init relies on. Most tests change StubServer's config, aggregate or down sets
 * between GameHost.create and init, because init reads them. They then wait on files, preferences
 * or StubServer.reports for work that finishes after init has reported.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.FastLoginCallback;
import app.login.db.UrlChecker;
import app.login.db.WebApi;
import app.util.AppConfig;
import app.util.ServerConfig;
import stubserver.StubServer;

/** Job 1: init against the servers, and what the game hears of it. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initAppliesTheServerConfigFetchesImagesAndReportsTheInstallOnce() {
        GameHost host = GameHost.create();
        // Set before init so that the config init fetches carries these values.
        StubServer.config.put("show_real", "1");
        StubServer.config.put("is_captcha", true);
        StubServer.config.put("login_type", "4");
        StubServer.aggregate.put("msg2", "未成年人提示");
        host.init();

        // init reported exactly once, and as success.
        assertEquals(List.of("init"), host.events);
        // With both ports up, the first, 18080, is chosen.
        assertEquals("http://127.0.0.1:18080/", ServerConfig.serverUrl);
        AppConfig config = AppConfig.getInstance();
        assertTrue(config.showRealName);
        assertTrue(config.isCaptcha);
        assertEquals(4, config.loginType);
        assertTrue(config.initialized);
        assertEquals("0", config.appId);
        assertEquals("1", config.packageId);
        File images = new File(host.game.getFilesDir(), "sjsdk");
        // The four images arrive after init has reported, so they are polled for rather than
        // asserted at once.
        host.waitUntil("images", () -> new File(images, "logo_landscape.png").exists()
                && new File(images, "logo_portrait.png").exists() && new File(images, "float_normal.png").exists()
                && new File(images, "float_unbind.png").exists());
        host.waitUntil("anti-addiction", () -> "未成年人提示".equals(host.sdk.getAntiAddictionMsg()));
        // The install report must reach the server exactly once, and FIRST_IN must read false in
        // SJ_SETTINGS afterwards.
        host.waitUntil("install report", () -> installReports() == 1
                && !host.game.getSharedPreferences("SJ_SETTINGS", Context.MODE_PRIVATE).getBoolean("FIRST_IN", true));

        // A second init over the same activity, with FIRST_IN already false, must succeed without
        // adding a second install report.
        GameHost again = new GameHost(host.game).init();
        assertEquals(List.of("init"), again.events);
        assertEquals(1, installReports());
    }

    private static long installReports() {
        // Counts the reports StubServer recorded under the data/install path.
        return StubServer.reports().stream().filter(r -> r.getKey().equals("data/install")).count();
    }

    @Test
    public void aDownHostFallsBackToTheSecondAndBothDownFailsInit() {
        GameHost host = GameHost.create();
        // With 18080 down, init falls back to 18081 and still succeeds.
        StubServer.down.add(18080);
        host.init();
        assertEquals(List.of("init"), host.events);
        assertEquals("http://127.0.0.1:18081/", ServerConfig.serverUrl);

        host = GameHost.create();
        StubServer.down.add(18080);
        // With both ports down, the game hears initFailed and the network-failure toast is shown.
        StubServer.down.add(18081);
        host.init();
        assertEquals(List.of("initFailed"), host.events);
        assertEquals("网络连接失败，请稍后重试", GameHost.toastText());
    }

    @Test
    public void anImageDownloadBrokenOffPartwayIsFetchedWholeNextTime() throws Exception {
        GameHost host = GameHost.start();
        // Port 0 takes any free port; the socket listens on loopback only.
        ServerSocket broken = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket s = broken.accept()) {
                s.getInputStream().read(new byte[4096]);
                // Answers the first request with a chunked body of one 5-byte chunk, then closes
                // without the final zero-length chunk, so the download ends partway.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        // The images queued by init are waited out first, so pendingDownloads then counts only the
        // broken download below.
        host.waitUntil("images", () -> WebApi.pendingDownloads.get() == 0);
        WebApi.getInstance().downloadPicture("http://127.0.0.1:" + broken.getLocalPort() + "/", "logo.png");
        host.waitUntil("the broken download", () -> WebApi.pendingDownloads.get() == 0);
        // The same file name is then fetched from a working URL, and the file must exist
        // afterwards despite the earlier broken attempt.
        WebApi.getInstance().downloadPicture(WebApi.getInstance().floatXImageUrl(), "logo.png");
        host.waitUntil("the image", () -> new File(host.game.getFilesDir(), "sjsdk/logo.png").exists());
    }

    @Test
    public void fetchUrlSendsTheCallersParameters() throws Exception {
        GameHost host = GameHost.start();
        JSONObject params = new JSONObject().put("user_id", "7").put("role_name", "hero one");
        List<String> replies = new CopyOnWriteArrayList<>();
        // fetchUrl and fetchUrlQuiet get the same params. The server must see user_id and
        // role_name from each, including the space in "hero one".
        WebApi.getInstance().fetchUrl(host.game, ServerConfig.serverUrl + "data/login", params, replies::add);
        WebApi.getInstance().fetchUrlQuiet(host.game, ServerConfig.serverUrl + "data/level", params, replies::add);
        host.waitUntil("both replies", () -> replies.size() == 2);
        // The install report from init is filtered out, leaving only the two requests sent here.
        assertEquals(List.of("7 hero one", "7 hero one"), StubServer.reports().stream()
                .filter(r -> !r.getKey().equals("data/install"))
                .map(r -> r.getValue().get("user_id") + " " + r.getValue().get("role_name")).collect(Collectors.toList()));
    }

    @Test
    public void theAggregateUrlCheckTakesTheFirstUrlAnsweringOkElseNamesTheLast() {
        GameHost host = GameHost.start();
        List<String> heard = new CopyOnWriteArrayList<>();
        FastLoginCallback callback = new FastLoginCallback() {
            public void onSuccess(String url) {
                heard.add("ok " + url);
            }

            public void onFailure(String url) {
                heard.add("failed " + url);
            }
        };
        // Refused, 404, 503, then 200.
        List<String> urls = List.of("http://127.0.0.1:1/", "https://sdk.primary.example/missing",
                "http://127.0.0.1:18080/", "http://127.0.0.1:18081/");
        // Port 18080 down gives the 503 case, so the first check passes over it and succeeds on
        // 18081.
        StubServer.down.add(18080);
        UrlChecker.getInstance().checkUrls(host.game, urls, callback);
        host.waitUntil("the check", () -> heard.size() == 1);
        // With 18081 down too, no URL answers 200, and the failure names the last URL in the list.
        StubServer.down.add(18081);
        UrlChecker.getInstance().checkUrls(host.game, urls, callback);
        host.waitUntil("the check", () -> heard.size() == 2);
        assertEquals(List.of("ok http://127.0.0.1:18081/", "failed http://127.0.0.1:18081/"), heard);
    }

    @Test
    public void cachedInitInfoSetsTheTermsAndAgreementLinks() {
        GameHost host = GameHost.start();
        // With no cached init info, the terms start checked and there is no policy URL.
        assertTrue(host.sdk.isTermsChecked());
        assertNull(host.sdk.getPolicyUrl());

        // commit writes the cached init_info synchronously, so it is stored before the second init
        // reads it. Its default_checked_status of 0 leaves the terms unchecked.
        host.game.getSharedPreferences("jh_init_info", Context.MODE_PRIVATE).edit().putString("init_info",
                "{\"privacy_info\":{\"data\":{\"default_checked_status\":\"0\",\"policy_url\":\"http://p.example/\","
                        + "\"agreement_url\":\"http://a.example/\"}}}").commit();
        host = new GameHost(host.game).init();
        assertFalse(host.sdk.isTermsChecked());
        assertEquals("http://p.example/", host.sdk.getPolicyUrl());
        assertEquals("http://a.example/", host.sdk.getAgreementUrl());
    }
}
