package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.LocalSocketAddress;
import android.os.Looper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The cloud host's end of the SDK's local socket channel. Robolectric has no working
 * android.net.LocalSocket (its native calls do nothing: "socket not created"), so {@link Bridge}
 * connects a LocalSocket to this host over loopback TCP while the host listens under the abstract
 * name; otherwise the connect is refused, as on a device with no host.
 */
final class SocketHost implements Closeable {

    @Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
    public static class Bridge {
        /** The host's TCP port while it listens under msg_trans_app_socket, else 0. */
        static volatile int port;
        static final AtomicInteger refused = new AtomicInteger();
        private Socket socket;

        @Implementation
        protected void create(int type) {
        }

        @Implementation
        protected void connect(LocalSocketAddress address, int timeout) throws IOException {
            if (port == 0 || address.getNamespace() != LocalSocketAddress.Namespace.ABSTRACT
                    || !address.getName().equals("msg_trans_app_socket")) {
                refused.incrementAndGet();
                throw new IOException("Connection refused");
            }
            socket = new Socket(InetAddress.getLoopbackAddress(), port);
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            return socket.getInputStream();
        }

        @Implementation
        protected OutputStream getOutputStream() throws IOException {
            return socket.getOutputStream();
        }

        @Implementation
        protected void close() throws IOException {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** One client connection: frames of 4-byte type, 4-byte length and a UTF-8 body. */
    static final class Peer {
        final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;

        Peer(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(10_000);
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        /** The body of the next frame of this type; heartbeats (101) on the way are passed over. */
        JSONObject read(int type) throws IOException, JSONException {
            int got;
            byte[] body;
            do {
                got = in.readInt();
                body = new byte[in.readInt()];
                in.readFully(body);
            } while (got == 101 && type != 101);
            assertEquals(type, got);
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        void send(int type, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            out.writeInt(type);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }
    }

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final BlockingQueue<Peer> accepted = new LinkedBlockingQueue<>();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    SocketHost() throws IOException {
        Bridge.refused.set(0);
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    accepted.add(new Peer(server.accept()));
                }
            } catch (IOException closed) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        listen(true);
    }

    void listen(boolean on) {
        Bridge.port = on ? server.getLocalPort() : 0;
    }

    /** The next client connection, running the main looper while waiting. */
    Peer accept() {
        Peer[] peer = new Peer[1];
        waitUntil("a client connection", () -> (peer[0] = accepted.poll()) != null);
        peers.add(peer[0]);
        return peer[0];
    }

    /**
     * Stops listening and hangs up, then waits until the client has queued its lost-connection
     * message; the test ends without running it, so no reconnect outlives the test.
     */
    @Override
    public void close() throws IOException {
        listen(false);
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        for (Peer peer : peers) {
            peer.socket.close();
        }
        long end = System.nanoTime() + 10_000_000_000L;
        while (!peers.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
            pause();
        }
    }

    /** Runs the main looper until the condition holds, for up to 15 seconds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
