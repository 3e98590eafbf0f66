/*
 * Runs DownloadManager and DownloadService against a local FileServer built on the JDK HttpServer.
 * Each test puts files on the server through file and block, adds blocks to the manager, and calls
 * run. run starts the download the way the game does and drives the started DownloadService until
 * it stops itself; the files on disk and the server's request log are checked afterward. setUp
 * resets the manager singleton and gives the package a launcher icon before getInstance, so every
 * test gets a fresh manager, and tearDown stops the server. FileServer reads the manager field to
 * record block progress at each GET.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.unity3d.player.DownloadBlock;
import com.unity3d.player.DownloadFile;
import com.unity3d.player.DownloadManager;
import com.unity3d.player.DownloadService;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Job 23: the download manager and its service, against a file server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Serves files with sizes on HEAD and byte ranges, and logs each request. */
    private final class FileServer {
        /**
         * Port 0 lets the system pick a free port, which url reads back from the bound address.
         */
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        /**
         * Bodies are keyed by request path with its leading slash, which is how handle looks them
         * up.
         */
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /**
         * One entry per request, as "METHOD path" plus the Range header when present; gets counts
         * exact "GET /name" entries, so ranged requests are not counted there.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * Holds the manager's progress for block "base" at the moment each GET arrived, which
         * shows whether blocks ran one after another.
         */
        final Map<String, Float> baseProgressAtGet = new ConcurrentHashMap<>();
        /**
         * Paths whose next GET gets its first byte flipped; remove makes this happen once, so the
         * retry gets good data.
         */
        final Set<String> corruptOnce = ConcurrentHashMap.newKeySet();
        /**
         * Paths whose next GET is answered with a 500; each entry is also used up on first use.
         */
        final Set<String> failOnce = ConcurrentHashMap.newKeySet();
        /** GETs wait here until this many are in flight together; false once one waited 5 s in vain. */
        volatile CountDownLatch together = new CountDownLatch(0);
        /**
         * Stays true unless some GET waited out the full 5 seconds on together.
         */
        volatile boolean allTogether = true;

        /**
         * A cached pool lets several GETs wait on together at the same time, which the parallel
         * test needs.
         */
        FileServer() throws IOException {
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }

        String url(String name) {
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/" + name;
        }

        /**
         * HEAD answers only the size. GET first records progress and waits on the latch, then may
         * fail or corrupt once, then sends the body from the Range start onward.
         */
        private void handle(HttpExchange ex) throws IOException {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            byte[] body = files.get(path);
            log.add(ex.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
            if (ex.getRequestMethod().equals("HEAD")) {
                // -1 in sendResponseHeaders means no body follows, so the Content-Length set here
                // is what carries the size.
                ex.getResponseHeaders().set("Content-Length", "" + body.length);
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            }
            // Reads the test's manager field, which setUp sets before any request can arrive.
            baseProgressAtGet.put(path, manager.getBlockProgress("base"));
            together.countDown();
            try {
                // With the default latch of zero, await returns at once; with a count of 2, each
                // GET waits until the second GET has arrived, which proves both were in flight
                // together.
                if (!together.await(5, TimeUnit.SECONDS)) {
                    allTogether = false;
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            if (failOnce.remove(path)) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            // Keeps only the digits of a header such as "bytes=1000-", giving 1000, and serves
            // from there to the end.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            byte[] part = Arrays.copyOfRange(body, from, body.length);
            if (corruptOnce.remove(path)) {
                part[0] ^= 1;
            }
            // Sends 206 for a ranged request and 200 otherwise, with the exact length of the part
            // that is sent.
            ex.sendResponseHeaders(range == null ? 200 : 206, part.length);
            ex.getResponseBody().write(part);
            ex.close();
        }
    }

    private FileServer server;
    private GameHost host;
    private DownloadManager manager;
    private int seed;

    @Before
    public void setUp() throws IOException {
        server = new FileServer();
        host = GameHost.create();
        // Clears the singleton so that getInstance below builds a new manager with this test's
        // context and icon.
        GameHost.setStatic(DownloadManager.class, "instance", null);
        // The launcher icon that the manifest's android:icon gives on a device.
        shadowOf(host.game.getPackageManager()).setApplicationIcon(host.game.getPackageName(), host.game.getDrawable(
                host.game.getResources().getIdentifier("app_icon", "drawable", host.game.getPackageName())));
        // Created after the icon is in place, the same order the adaptive-icon test keeps.
        manager = DownloadManager.getInstance(host.game);
    }

    @After
    public void tearDown() {
        server.http.stop(0);
    }

    private byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Each call advances the seed, so files within one test differ while every run of a test
        // gets the same bytes.
        new Random(++seed).nextBytes(bytes);
        return bytes;
    }

    private File local(String name) {
        return new File(host.game.getFilesDir(), name);
    }

    private DownloadFile file(String name, byte[] content, boolean resume) throws Exception {
        server.files.put("/" + name, content);
        // The hex MD5 padded to 32 digits, because BigInteger drops leading zeros; the
        // DownloadFile carries it with the URL and the local path.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        return new DownloadFile(server.url(name), local(name).getPath(), resume, md5);
    }

    private DownloadBlock block(DownloadFile... files) {
        DownloadBlock block = new DownloadBlock();
        long total = 0;
        for (DownloadFile file : files) {
            block.addFile(file);
            // Sums the server's body sizes so the block total matches what its files will
            // download; a file not yet put on the server would throw here.
            total += server.files.get(URI.create(file.getUrl()).getPath()).length;
        }
        block.setTotalSize(total);
        return block;
    }

    /** Starts the download as the game does and runs the service it starts until it stops itself. */
    private DownloadService run() {
        manager.startDownload();
        Intent start = shadowOf(host.game).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        DownloadService service =
                Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        // Every check after run relies on the service having stopped itself.
        host.waitUntil("the service to stop itself", () -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(local(name).toPath());
    }

    private long gets(String name) {
        return server.log.stream().filter(("GET /" + name)::equals).count();
    }

    @Test
    public void blocksDownloadInTurnTheirFilesInParallelWithProgressInTheNotification() throws Exception {
        // Both base files must be requested before either is served, so a download one file at a
        // time would leave allTogether false.
        server.together = new CountDownLatch(2);
        byte[] a = bytes(4_000);
        byte[] b = bytes(40_000);
        byte[] c = bytes(3_000);
        manager.addBlock("base", block(file("a.bin", a, false), file("b.bin", b, false)));
        manager.addBlock("extra", block(file("c.bin", c, false)));
        DownloadService service = run();

        assertArrayEquals(a, read("a.bin"));
        assertArrayEquals(b, read("b.bin"));
        assertArrayEquals(c, read("c.bin"));
        assertTrue(server.allTogether);
        // Base progress was 0 when a.bin and b.bin were requested and 1 when c.bin was, so "extra"
        // began only after "base" had finished.
        assertEquals(Map.of("/a.bin", 0f, "/b.bin", 0f, "/c.bin", 1f), server.baseProgressAtGet);
        // 4,000 plus 40,000 bytes from the two base files.
        assertEquals(44_000, manager.getBlockTotalDownloaded("base"));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The last foreground notification names the last block and reports full progress.
        assertEquals("Downloading: extra", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Progress: 100%", shown.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(shown.getLargeIcon());
    }

    @Test
    public void resumeFetchesTheMissingPartSkipsACompleteFileAndReplacesALongerOne() throws Exception {
        byte[] a = bytes(5_000);
        byte[] b = bytes(2_000);
        byte[] c = bytes(2_500);
        // a.bin starts with its first 1,000 bytes, b.bin is already whole, and c.bin holds 3,000
        // bytes, more than the 2,500 it should have.
        Files.write(local("a.bin").toPath(), Arrays.copyOf(a, 1_000));
        Files.write(local("b.bin").toPath(), b);
        Files.write(local("c.bin").toPath(), bytes(3_000));
        DownloadFile unchecked = file("c.bin", c, true);
        // Rebuilt with a null MD5, so the longer local c.bin has no checksum to fail; the test
        // still expects it to be replaced.
        unchecked = new DownloadFile(unchecked.getUrl(), unchecked.getOutputPath(), true, null);
        manager.addBlock("base", block(file("a.bin", a, true), file("b.bin", b, true), unchecked));
        run();

        assertArrayEquals(a, read("a.bin"));
        assertArrayEquals(b, read("b.bin"));
        assertArrayEquals(c, read("c.bin"));
        // The resume asks for a Range starting at 1000, the length already on disk.
        assertTrue(server.log.contains("GET /a.bin bytes=1000-"));
        // b.bin is never fetched, because its local copy is already whole.
        assertFalse(server.log.contains("GET /b.bin"));
    }

    @Test
    public void resumingALargeFileIsThrottledOnlyForTheBytesFetchedNow() throws Exception {
        // Caps the speed at 50 KB per second. The 2,000 missing bytes take well under a second,
        // while throttling all 200,000 bytes would take about four seconds and break the 3-second
        // bound.
        manager.setMaxSpeedKB(50);
        byte[] a = bytes(200_000);
        Files.write(local("a.bin").toPath(), Arrays.copyOf(a, 198_000));
        manager.addBlock("base", block(file("a.bin", a, true)));
        long start = System.nanoTime();
        run();

        assertArrayEquals(a, read("a.bin"));
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
    }

    @Test
    public void filesFinishingTogetherStartTheNextBlockOnce() throws Exception {
        CountDownLatch finished = new CountDownLatch(2);
        DownloadFile[] files = new DownloadFile[2];
        for (int i = 0; i < 2; i++) {
            DownloadFile file = file(i + ".bin", bytes(2_000), false);
            // Each file's setCompleted waits until the other file has completed too, so both
            // finish at the same moment and a race in starting the next block would show.
            files[i] = new DownloadFile(file.getUrl(), file.getOutputPath(), false, file.getMd5()) {
                @Override
                public void setCompleted(boolean value) {
                    super.setCompleted(value);
                    finished.countDown();
                    try {
                        finished.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            };
        }
        manager.addBlock("base", block(files));
        manager.addBlock("extra", block(file("c.bin", bytes(3_000), false)));
        run();

        // Exactly one GET of c.bin proves that the next block was started only once.
        assertEquals(1, gets("c.bin"));
    }

    @Test
    public void aStartAfterAFinishedRunFetchesTheNewBlock() throws Exception {
        byte[] c = bytes(3_000);
        manager.addBlock("base", block(file("a.bin", bytes(2_000), false)));
        run();
        manager.addBlock("extra", block(file("c.bin", c, false)));
        run();

        assertArrayEquals(c, read("c.bin"));
        // The second run fetches only the new block, so a.bin was requested just once.
        assertEquals(1, gets("a.bin"));
    }

    @Test
    public void aStartWhileDownloadingFetchesNothingTwice() throws Exception {
        server.together = new CountDownLatch(2);
        byte[] a = bytes(3_000);
        manager.addBlock("base", block(file("a.bin", a, false)));
        manager.startDownload();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(host.game).getNextStartedService()).create().startCommand(0, 1);
        // The server holds this GET on the latch of 2, which keeps the download in progress.
        host.waitUntil("the file's request", () -> server.log.contains("GET /a.bin"));
        // The second start arrives while a.bin is held; counting the latch down afterward releases
        // the waiting GET.
        service.startCommand(0, 2);
        server.together.countDown();
        host.waitUntil("the service to stop itself", () -> shadowOf(service.get()).isStoppedBySelf());

        assertArrayEquals(a, read("a.bin"));
        // A single GET shows that the second start did not fetch the file again.
        assertEquals(1, gets("a.bin"));
    }

    @Test
    public void anAdaptiveLauncherIconIsDrawnForTheNotification() {
        // Reset again so a fresh manager picks up the adaptive icon set below.
        GameHost.setStatic(DownloadManager.class, "instance", null);
        shadowOf(host.game.getPackageManager()).setApplicationIcon(host.game.getPackageName(),
                new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), host.game.getDrawable(host.game.getResources()
                        .getIdentifier("app_icon", "drawable", host.game.getPackageName()))));

        // The launcher icon is an AdaptiveIconDrawable here, and getAppIcon must still return an
        // icon.
        assertNotNull(DownloadManager.getInstance(host.game).getAppIcon());
    }

    @Test
    public void aFileFailingItsMd5OrItsRequestIsFetchedAgain() throws Exception {
        byte[] d = bytes(3_000);
        byte[] e = bytes(3_000);
        // d.bin gets one corrupted byte and e.bin one 500 response; both must be fetched again and
        // end up matching.
        server.corruptOnce.add("/d.bin");
        server.failOnce.add("/e.bin");
        manager.addBlock("base", block(file("d.bin", d, false), file("e.bin", e, false)));
        run();

        assertArrayEquals(d, read("d.bin"));
        assertArrayEquals(e, read("e.bin"));
        // Two GETs each: the failed or corrupt one and the retry.
        assertEquals(2, gets("d.bin"));
        assertEquals(2, gets("e.bin"));
    }
}
