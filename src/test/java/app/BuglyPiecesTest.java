/*
 * Exercises separate pieces of the crash-report classes one at a time, without the SDK host:
 * launch timing, file-descriptor dumps, the network interceptor, the error report switch, frame
 * records and the embedded web script. Time is moved with ShadowSystemClock, so measured durations
 * come out exact. The network case needs the stub server on port 18080 and a freshly closed local
 * port for a refused connection. Log entries under the BuglyNetwork tag stand for reported
 * failures.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.FrameMetrics;

import com.tencent.bugly.proguard.AppLaunchImpl;
import com.tencent.bugly.proguard.BaseFdLeakDumper;
import com.tencent.bugly.proguard.BuglyCallInterceptor;
import com.tencent.bugly.proguard.BuglyContext;
import com.tencent.bugly.proguard.DumpResult;
import com.tencent.bugly.proguard.ErrorReportConfig;
import com.tencent.bugly.proguard.FrameMetricsRecord;
import com.tencent.bugly.proguard.WebJsScript;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

/** Job 25: the Bugly pieces: launch spans, FD dump, failed calls, report config, frames, web script. */
@RunWith(RobolectricTestRunner.class)
public class BuglyPiecesTest {

    @Test
    public void launchTagsAndSpansReachTheFullLaunchReport() throws Exception {
        AppLaunchImpl launch = new AppLaunchImpl();
        // The launch is installed on the application before any tag or span is recorded.
        launch.install(RuntimeEnvironment.getApplication());
        launch.addTag("cold");
        launch.spanStart("sdkInit", "launch");
        // Moving the clock 40 ms makes the span's end minus start exactly 40.
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        launch.spanEnd("sdkInit");
        // endSpanFromLaunch gives a span whose start and end equal the report's launchStart and
        // launchEnd.
        launch.endSpanFromLaunch("firstFrame");
        launch.reportAppFullLaunch();

        // The report is read back as JSON from the shared BuglyContext singleton.
        JSONObject report = new JSONObject(BuglyContext.getInstance().getLaunchReport());
        assertEquals("[\"cold\"]", report.getJSONArray("tags").toString());
        JSONObject init = report.getJSONArray("spans").getJSONObject(0);
        assertEquals("sdkInit", init.getString("name"));
        assertEquals("launch", init.getString("parent"));
        assertEquals(40, init.getLong("end") - init.getLong("start"));
        JSONObject frame = report.getJSONArray("spans").getJSONObject(1);
        assertEquals("firstFrame", frame.getString("name"));
        assertEquals(report.getLong("launchStart"), frame.getLong("start"));
        assertEquals(report.getLong("launchEnd"), frame.getLong("end"));
    }

    @Test
    public void fdDumpPreparesTheFileOrRefusesAPathThatIsNotAFileAndTimesEither() {
        List<String> dumped = new ArrayList<>();
        // Records each path it is asked to dump and spends 25 ms, so the measured cost is exactly
        // 25.
        BaseFdLeakDumper dumper = new BaseFdLeakDumper() {
            public int getId() {
                return 1;
            }

            public DumpResult dumpFile(String path) {
                dumped.add(path);
                ShadowSystemClock.advanceBy(Duration.ofMillis(25));
                return newResult(path, "fds");
            }
        };
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String path = new File(dir, "fd/dump.txt").getPath();
        // The fd folder does not exist yet; dump leaves a real file at the path before dumpFile
        // sees it.
        DumpResult done = dumper.dump(path);
        assertTrue(new File(path).isFile());
        assertEquals(List.of(path), dumped);
        assertEquals(0, done.code);
        assertEquals(25, done.costMillis);

        // A directory is not a file, so dump returns code 3 with the path as message and never
        // reaches dumpFile.
        DumpResult refused = dumper.dump(dir.getPath());
        assertEquals(3, refused.code);
        assertEquals(dir.getPath(), refused.message);
        assertEquals(List.of(path), dumped);
    }

    @Test
    public void failedCallsAreReportedAndRethrownWhileGoodOnesPassUnreported() throws Exception {
        StubServer.start();
        StubServer.reset();
        // The shared INSTANCE is added as an application interceptor, so it sees every call and
        // its failure.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(BuglyCallInterceptor.INSTANCE).build();
        try (Response ok = client.newCall(new Request.Builder().url("http://127.0.0.1:18080/").build()).execute()) {
            assertEquals("ok", ok.body().string());
        }
        // Binding port 0 and closing it at once leaves a port with nothing listening, so the call
        // below is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Request refusedCall = new Request.Builder().url("http://127.0.0.1:" + closedPort + "/").build();
        IOException refused = assertThrows(IOException.class, () -> client.newCall(refusedCall).execute());
        // The throwing interceptor runs after BuglyCallInterceptor, which turns the non-IO
        // exception into an IOException carrying it as cause.
        OkHttpClient broken = client.newBuilder().addInterceptor(chain -> {
            throw new IllegalStateException("bug");
        }).build();
        IOException wrapped = assertThrows(IOException.class, () -> broken.newCall(refusedCall).execute());
        assertTrue(wrapped.getCause() instanceof IllegalStateException);

        // Each failed call gives one log entry whose throwable is the same object the caller got;
        // the successful call logs nothing.
        List<Throwable> reported = ShadowLog.getLogsForTag("BuglyNetwork").stream()
                .map(log -> log.throwable).collect(Collectors.toList());
        assertEquals(List.of(refused, wrapped), reported);
    }

    @Test
    public void errorReportConfigReadsEnabledKeepsItWhenAbsentAndDefaultsToTrue() throws Exception {
        ErrorReportConfig config = new ErrorReportConfig();
        // An explicit false is read as false.
        config.parseConfig(new JSONObject("{\"enabled\":false}"));
        assertFalse(config.getEnabled());
        // A missing key keeps the previous value.
        config.parseConfig(new JSONObject("{}"));
        assertFalse(config.getEnabled());
        // A value that is not a boolean gives true.
        config.parseConfig(new JSONObject("{\"enabled\":\"sometimes\"}"));
        assertTrue(config.getEnabled());
    }

    @Test
    public void frameRecordTakesItsTimesFromFrameMetricsAndBoundsThem() {
        FrameMetrics metrics = new FrameMetrics();
        metrics.mTimingData[2] = 1_000_000;   // intended vsync
        metrics.mTimingData[3] = 3_000_000;   // vsync
        metrics.mTimingData[16] = 17_000_000; // frame completed
        FrameMetricsRecord record = new FrameMetricsRecord();
        record.setFrame(5, 6, false);
        record.update(metrics);
        // Validity and invalidity are separate checks, so both are asserted.
        assertTrue(record.isValid());
        assertEquals(1_000_000, record.getStartNanos());
        assertEquals(18_000_000, record.getDurationNanos());
        assertFalse(record.isInvalid());

        // One nanosecond past MAX_FRAME_NANOS makes the record invalid.
        record.endNanos = record.startNanos + FrameMetricsRecord.MAX_FRAME_NANOS + 1;
        assertTrue(record.isInvalid());
        record.setFrame(0, 10, true);
        assertTrue(record.isInvalid());
    }

    @Test
    public void webScriptDecodesToTheBuglyScriptOrNullWhenMalformed() {
        String script = WebJsScript.decodeScript();
        assertTrue(script.startsWith("!function(a,b){"));
        assertTrue(script.endsWith("}(window,window.Bugly);"));
        String data = WebJsScript.SCRIPT_DATA;
        // A malformed encoding makes decodeScript return null instead of throwing; SCRIPT_DATA is
        // a static field, so finally restores it for later tests.
        WebJsScript.SCRIPT_DATA = "=AAA";
        try {
            assertNull(WebJsScript.decodeScript());
        } finally {
            WebJsScript.SCRIPT_DATA = data;
        }
    }
}
