/*
 * Checks TransMsgManager, a shared singleton that sends pay messages wrapped as JSON with type
 * PAY. It binds to the cloud host's service and calls sendBytes through a marshalled binder; when
 * that component cannot be bound, init falls back to a local socket served by SocketHost, and with
 * neither channel init returns false. Each test releases the manager afterwards because the
 * singleton outlives the test.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.cloudgaming.IBdService;
import app.transmsg.TransMsgManager;

/** Job 20: the pay message to the cloud host, by its binder service or else the local socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocketHost.Bridge.class)
public class CloudMessageTest {

    /**
     * The component the manager binds to; the bind intent below uses it for both component and
     * package.
     */
    private static final ComponentName CLOUD =
            new ComponentName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming");
    private final Application app = RuntimeEnvironment.getApplication();
    private final TransMsgManager manager = TransMsgManager.getInstance();
    private final List<String> received = new CopyOnWriteArrayList<>();

    @After
    public void release() {
        manager.release(app);
    }

    /** The cloud host's service; its binder acts as one from another process, so calls are marshalled. */
    private void cloudHostRuns() {
        // Records each message as UTF-8 text and reports 0 back.
        IBdService.Stub service = new IBdService.Stub() {
            public int sendBytes(byte[] data) {
                received.add(new String(data, StandardCharsets.UTF_8));
                return 0;
            }
        };
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        Intent bind = new Intent("baidu.cloud.gaming").setComponent(CLOUD).setPackage(CLOUD.getPackageName());
        // Robolectric hands this binder to any bindService call matching the intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, CLOUD, remote);
    }

    @Test
    public void aPayMessageSentRightAfterInitReachesTheCloudHostOnceBound() {
        cloudHostRuns();
        assertTrue(manager.init(app));
        manager.sendMsg("订单 6");
        // A plain idle delivers nothing: the message sent before binding is held, and goes out
        // only once the clock moves on, within 100 ms.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(), received);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("{\"type\":\"PAY\",\"data\":\"订单 6\"}"), received);
    }

    @Test
    public void aBoundChannelSendsAtOnceBindsOnceAndDropsMessagesAfterRelease() {
        cloudHostRuns();
        assertTrue(manager.init(app));
        shadowOf(getMainLooper()).idle();
        manager.sendMsg("a");
        // A second init on a bound manager returns true without binding again.
        assertTrue(manager.init(app));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        manager.release(app);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // After release the message is dropped, even with a full second of idling.
        manager.sendMsg("b");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("{\"type\":\"PAY\",\"data\":\"a\"}"), received);
    }

    @Test
    public void withoutTheCloudHostThePayMessageGoesByTheLocalSocketElseInitFails() throws Exception {
        // Makes the bind fail so init turns to the local socket.
        shadowOf(app).declareComponentUnbindable(CLOUD);
        try (SocketHost host = new SocketHost()) {
            assertTrue(manager.init(app));
            manager.sendMsg("订单 7");
            SocketHost.Peer peer = host.accept();
            // The socket side first reads frame 100 holding the app's package as service, then
            // frame 103 holding the wrapped message.
            assertEquals(app.getPackageName(), peer.read(100).getString("service"));
            assertEquals("{\"type\":\"PAY\",\"data\":\"订单 7\"}", peer.read(103).getString("msg"));
        }
        // With the socket host closed and the bind still failing, init has no channel and returns
        // false.
        manager.release(app);
        assertFalse(manager.init(app));
    }
}
