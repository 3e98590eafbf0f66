/*
 * Plays the cloud host's end of the SDK's local socket under Robolectric. The Bridge shadow routes
 * a LocalSocket connect aimed at the abstract name msg_trans_app_socket onto a Unix-domain socket
 * file while the host listens, and refuses and counts any other connect. An acceptor thread queues
 * each incoming connection as a Peer. accept polls that queue while running the main looper, and a
 * Peer reads and writes length-framed JSON. close stops listening, hangs up and waits for the
 * client to react, so a test creates a host, accepts a peer, exchanges frames and then closes the
 * host.
 */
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
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The cloud host's end of the SDK's local socket channel. Robolectric has no working
 * android.net.LocalSocket (its native calls do nothing: "socket not created"), so {@link Bridge}
 * connects a LocalSocket to this host over a Unix-domain socket in a temporary folder while the
 * host listens under the abstract name; otherwise the connect is refused, as on a device with no
 * host.
 */
final class SocketHost implements Closeable {

    @Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
    public static class Bridge {
        /** The host's socket file while it listens under msg_trans_app_socket, else null. */
        static volatile Path path;
        /**
         * Reset to zero by each new host, so it counts only the connects refused since that host
         * was created.
         */
        static final AtomicInteger refused = new AtomicInteger();
        private SocketChannel channel;

        /**
         * Nothing is created here, because the channel is opened in connect.
         */
        @Implementation
        protected void create(int type) {
        }

        @Implementation
        protected void connect(LocalSocketAddress address, int timeout) throws IOException {
            // A connect is refused unless a host is listening and the address is abstract with
            // exactly this name. Any other namespace or name is refused as well.
            if (path == null || address.getNamespace() != LocalSocketAddress.Namespace.ABSTRACT
                    || !address.getName().equals("msg_trans_app_socket")) {
                refused.incrementAndGet();
                throw new IOException("Connection refused");
            }
            // Opens a blocking client channel to the host's socket file.
            channel = SocketChannel.open(UnixDomainSocketAddress.of(path));
        }

        @Implementation
        protected InputStream getInputStream() {
            return input(channel);
        }

        @Implementation
        protected OutputStream getOutputStream() {
            return output(channel);
        }

        @Implementation
        protected void close() throws IOException {
            // channel stays null when connect was refused or never called.
            if (channel != null) {
                channel.close();
            }
        }
    }

    /**
     * Reads straight from the channel, as the streams of java.nio.channels.Channels hold back a
     * write while a read waits.
     */
    static InputStream input(SocketChannel channel) {
        return new InputStream() {
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Masking gives 0–255, so the byte 0xFF reads as 255 and not as -1, which would
                // mean end of stream.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] bytes, int offset, int length) throws IOException {
                // Returns whatever one channel read gives: possibly fewer bytes than asked, or -1
                // at end of stream.
                return channel.read(ByteBuffer.wrap(bytes, offset, length));
            }
        };
    }

    static OutputStream output(SocketChannel channel) {
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] bytes, int offset, int length) throws IOException {
                ByteBuffer buffer = ByteBuffer.wrap(bytes, offset, length);
                // A channel write may take only part of the buffer, so the loop runs until the
                // buffer is empty.
                while (buffer.hasRemaining()) {
                    channel.write(buffer);
                }
            }
        };
    }

    /**
     * One timer thread is shared by all peers for read timeouts. It is a daemon thread, so it
     * never keeps the JVM alive.
     */
    private static final ScheduledExecutorService ALARM = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    /** One client connection: frames of 4-byte type, 4-byte length and a UTF-8 body. */
    static final class Peer {
        /**
         * Kept so that both the timeout alarm and close can hang up this connection.
         */
        final SocketChannel socket;
        private final DataInputStream in;
        private final DataOutputStream out;

        Peer(SocketChannel socket) {
            this.socket = socket;
            in = new DataInputStream(input(socket));
            out = new DataOutputStream(output(socket));
        }

        /**
         * The body of the next frame of this type; heartbeats (101) on the way are passed over. A
         * frame that does not come within 10 seconds fails the read: the connection is closed.
         */
        JSONObject read(int type) throws IOException, JSONException {
            int got;
            byte[] body;
            // Closing the socket from the alarm thread makes a blocked read throw, which ends the
            // wait after 10 s.
            ScheduledFuture<?> alarm = ALARM.schedule(() -> {
                socket.close();
                return null;
            }, 10, TimeUnit.SECONDS);
            try {
                do {
                    got = in.readInt();
                    body = new byte[in.readInt()];
                    in.readFully(body);
                } while (got == 101 && type != 101);
            } finally {
                // Cancelled whether the read returned or threw, so an alarm does not fire after
                // the read has ended.
                alarm.cancel(false);
            }
            // Any other non-heartbeat type fails the test here instead of being skipped.
            assertEquals(type, got);
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }

        /**
         * The length is the UTF-8 byte count, not the character count. For example, the body "{}"
         * goes out as the type, then 2, then its two bytes.
         */
        void send(int type, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            out.writeInt(type);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        }
    }

    /**
     * Each host gets its own temporary folder for its socket file.
     */
    private final Path folder = Files.createTempDirectory("socket-host");
    private final Path file = folder.resolve("msg_trans_app_socket");
    private final ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
    /**
     * The acceptor thread fills this queue and accept drains it. peers holds only the connections
     * accept has handed out, which close then hangs up.
     */
    private final BlockingQueue<Peer> accepted = new LinkedBlockingQueue<>();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    SocketHost() throws IOException {
        server.bind(UnixDomainSocketAddress.of(file));
        // Resetting here makes refused count from this host's creation.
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
        // Listening is switched on only after the bind, so a connect never reaches a missing file.
        listen(true);
    }

    void listen(boolean on) {
        // Bridge.path is static, so one listening host at a time. listen(false) refuses new
        // connects while existing peers stay open.
        Bridge.path = on ? file : null;
    }

    /** The next client connection, running the main looper while waiting. */
    Peer accept() {
        Peer[] peer = new Peer[1];
        // The condition stores each polled peer in the array, so the peer that ends the wait is
        // kept.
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
        // Runs any queued main-thread work while the peers are still connected.
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        // The file is deleted once the server is closed, and then the folder, which must be empty
        // by then.
        Files.delete(file);
        Files.delete(folder);
        for (Peer peer : peers) {
            peer.socket.close();
        }
        // With a peer handed out, waits up to 10 s for the looper to stop being idle, meaning the
        // client has posted its lost-connection message. That message is left unrun.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!peers.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
            pause();
        }
    }

    /** Runs the main looper until the condition holds, for up to 15 seconds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            // The time limit is checked only while the condition is false, so a condition met on
            // the last round still passes.
            if (System.nanoTime() > end) {
                fail("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        // One more idle runs any work posted during the final round before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause() {
        try {
            // The short sleep lets background threads make progress between looper rounds.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            // An interruption is turned into a test failure.
            throw new AssertionError(e);
        }
    }
}
