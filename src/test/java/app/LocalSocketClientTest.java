/*
 * Runs MessageCallbacks against the host end that SocketHost provides, with SocketHost.Bridge
 * installed as a Robolectric shadow. connect builds a new SocketHost and connects a listener that
 * records each callback into heard, together with whether it ran on the main looper. Each test
 * then accepts the client as a Peer and reads or sends frames by type number: 100 carries
 * register, 101 a heart-beat, 103 a message and 104 its acknowledgement. Every test must call
 * connect, because hangUp closes the host that connect sets.
 */
package app;

import static app.SocketHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.obvonia.Envelope;
import app.obvonia.MessageCallbacks;

/** Job 21: the local socket client against the host's end of msg_trans_app_socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocketHost.Bridge.class)
public class LocalSocketClientTest {

    /**
     * Copy-on-write, as the listener adds from whichever thread calls it while the test thread
     * reads.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private SocketHost host;

    @After
    public void hangUp() throws IOException {
        host.close();
    }

    private MessageCallbacks connect(String service) throws IOException {
        host = new SocketHost();
        MessageCallbacks callbacks = new MessageCallbacks();
        // connect must report success before any frame is read from the host side.
        assertTrue(callbacks.connect(service, new MessageCallbacks.MessageListener() {
            public void onSendSuccess() {
                heard.add("sent" + onMain());
            }

            public void onMessageReceived(Envelope envelope) {
                heard.add(envelope.getService() + ": " + envelope.getMsg() + onMain());
            }
        }));
        return callbacks;
    }

    private static String onMain() {
        // Appended to every record, so tests can check that callbacks arrive on the main looper.
        return Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main";
    }

    private static Envelope envelope(String msg) {
        Envelope envelope = new Envelope();
        envelope.setMsg(msg);
        // A fixed ts lets the test check that 42 is carried through the frame.
        envelope.setTs(42);
        return envelope;
    }

    @Test
    public void connectRegistersBeatsSendsAndHearsTheAcknowledgement() throws Exception {
        MessageCallbacks callbacks = connect("com.game.one");
        assertTrue(callbacks.isConnected());
        SocketHost.Peer peer = host.accept();
        JSONObject register = peer.read(100);
        assertEquals("com.game.one", register.getString("service"));
        assertEquals("register", register.getString("msg"));
        // Right after registering, the client sends a heart-beat before anything else.
        assertEquals("heart-beat", peer.read(101).getString("msg"));

        callbacks.send(envelope("支付 ¥6"));
        JSONObject sent = peer.read(103);
        assertEquals("com.game.one", sent.getString("service"));
        assertEquals("支付 ¥6", sent.getString("msg"));
        assertEquals(42, sent.getLong("ts"));
        // An empty 104 frame from the host is the acknowledgement that must lead to onSendSuccess
        // on the main looper.
        peer.send(104, "");
        waitUntil("the acknowledgement", () -> !heard.isEmpty());
        assertEquals(List.of("sent on main"), heard);
    }

    @Test
    public void receivedFramesAreRoutedByTypeAndEachMessageIsDeliveredAndAcknowledged() throws Exception {
        connect("com.game.two");
        SocketHost.Peer peer = host.accept();
        peer.read(100);
        // A 3000-character message checks that a long frame arrives whole.
        String longText = "x".repeat(3000);
        // The 102 frame, the unknown type 999 and the 103 frame whose body is not JSON must
        // produce no callback. Only the two valid 103 frames are delivered, each answered with a
        // 104 carrying the client's service.
        peer.send(102, "");
        peer.send(999, "{\"unknown\":1}");
        peer.send(103, "not json");
        peer.send(103, "{\"service\":\"host\",\"msg\":\"" + longText + "\"}");
        peer.send(103, "{\"service\":\"host\",\"msg\":\"short\"}");

        assertEquals("com.game.two", peer.read(104).getString("service"));
        assertEquals("com.game.two", peer.read(104).getString("service"));
        waitUntil("the messages", () -> heard.size() == 2);
        assertEquals(List.of("host: " + longText + " on main", "host: short on main"), heard);
    }

    @Test
    public void aLostConnectionIsRetriedUntilTheHostListensAgainAndRegistersAnew() throws Exception {
        MessageCallbacks callbacks = connect("com.game.three");
        SocketHost.Peer first = host.accept();
        first.read(100);
        // The host stops accepting before the first socket closes, so the client's reconnect is
        // refused, which Bridge.refused counts.
        host.listen(false);
        first.socket.close();
        waitUntil("a refused reconnect", () -> SocketHost.Bridge.refused.get() > 0);
        assertFalse(callbacks.isConnected());

        // Once the host listens again, the client reconnects on its own and registers anew with a
        // type 100 frame.
        host.listen(true);
        SocketHost.Peer second = host.accept();
        assertEquals("com.game.three", second.read(100).getString("service"));
        waitUntil("connected again", callbacks::isConnected);
        callbacks.send(envelope("again"));
        assertEquals("again", second.read(103).getString("msg"));
    }

    @Test
    public void aReconnectClosesTheSocketItReplacesAndKeepsTheNewOne() throws Exception {
        MessageCallbacks callbacks = connect("com.game.four");
        SocketHost.Peer first = host.accept();
        first.read(100);
        // Only the input side is shut down; the send that follows leads the client to open a
        // second connection.
        first.socket.shutdownInput();
        callbacks.send(envelope("lost"));
        SocketHost.Peer second = host.accept();
        second.read(100);
        try {
            // Writing to the first peer must fail, showing that the client closed the socket it
            // replaced.
            first.send(102, "");
            fail("the replaced socket is still open");
        } catch (IOException closed) {
        }
        waitUntil("connected again", callbacks::isConnected);
        callbacks.send(envelope("again"));
        assertEquals("again", second.read(103).getString("msg"));
    }
}
