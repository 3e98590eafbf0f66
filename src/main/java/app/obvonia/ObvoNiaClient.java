/*
 * Holds one client connection to a local server over an abstract-namespace Unix socket, and the
 * state that the worker classes share: the current socket, the running and reconnecting flags
 * guarded by this object's lock, a single-thread executor for sends and reconnects, and a
 * main-looper handler. init() creates the executor and handler that connect() needs, then
 * connects. Each successful connect() registers with a type 100 packet and starts its own reader
 * and heartbeat threads. A failure anywhere posts -1, and the handler then retries connect() every
 * 3 seconds.
 */
package app.obvonia;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ObvoNiaClient {

    public MessageHandler handler;
    /**
     * Replaced on every connect(); ReadTask and HeartbeatTask compare their captured socket with
     * this field to tell whether they are stale.
     */
    public LocalSocket socket;
    /**
     * Read and written only under this object's lock by the reader, heartbeat, sender, reconnect
     * and main threads.
     */
    public boolean running;
    public String service;
    public ExecutorService executor;
    public MessageCallbacks.MessageListener listener;
    /**
     * True while a ReconnectTask is queued or running; MessageHandler ignores -1 while it is set.
     */
    public boolean reconnecting;

    public static void stopRunning(ObvoNiaClient client) {
        synchronized (client) {
            client.running = false;
        }
    }

    public static void setReconnecting(ObvoNiaClient client, boolean reconnecting) {
        synchronized (client) {
            client.reconnecting = reconnecting;
        }
    }

    public final synchronized void markRunning() {
        running = true;

    }

    /**
     * replaces the socket on every call and closes the one it replaces; running is set before
     * registering and starting the reader and heartbeat threads, since SendTask drops packets and
     * both loops exit while it is clear
     */
    public final boolean connect() {
        // The old socket is closed only after the field is replaced, so its reader's pending read
        // fails, sees client.socket differ from its own socket and returns without posting another
        // -1.
        LocalSocket previous = socket;
        socket = new LocalSocket();
        if (previous != null) {
            try {
                previous.close();
            } catch (IOException ioexception) {
                Log.e("NZ_MSG_TRANS", "close socket error", new Throwable(ioexception));
            }
        }
        try {
            String path = "msg_trans_app_socket";
            Log.d("NZ_MSG_TRANS", "socket path:msg_trans_app_socket");
            // The name lives in the abstract namespace, so no file is created in the filesystem.
            socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.ABSTRACT));
            Log.d("NZ_MSG_TRANS", "connect server ok");

            markRunning();
            // register() only queues its packet; the executor thread writes it later.
            register();
            new Thread(new ReadTask(this)).start();
            new Thread(new HeartbeatTask(this)).start();
        } catch (Exception exception) {
            Log.e("NZ_MSG_TRANS", "connect fail:" + exception);
            synchronized (this) {
                running = false;
            }
            Message message = handler.obtainMessage();
            message.what = -1;
            handler.sendMessage(message);
            return false;
        }
        return true;
    }

    public final boolean init(String service, MessageCallbacks.MessageListener listener) {
        // connect() assigns a socket even when it fails, so a non-null socket means init() already
        // ran, and later calls return false.
        if (socket != null) {
            return false;
        }
        if (service.isEmpty()) {
            Log.e("NZ_MSG_TRANS", "init fail, service is empty");
            return false;
        }
        if (listener == null) {
            Log.e("NZ_MSG_TRANS", "init fail, handler is null");
            return false;
        } else {
            this.service = service;
            this.listener = listener;
            synchronized (this) {
                running = false;
            }
            clearReconnecting();
            executor = Executors.newSingleThreadExecutor();
            handler = new MessageHandler(this, Looper.getMainLooper());
            // Its result is ignored, so init() returns true even when the first attempt fails, and
            // reconnecting then takes over.
            connect();
            return true;
        }
    }

    public final void register() {
        // Skips registration when not connected, so nothing is queued.
        if (!socket.isConnected()) {
            return;
        }

        try {
            Packet packet = new Packet();

            Envelope envelope = new Envelope();
            envelope.setService(service);
            envelope.setMsg("register");
            envelope.setTs(System.currentTimeMillis());

            JSONObject jo = new JSONObject();

            jo.put("service", envelope.getService());
            jo.put("msg", envelope.getMsg());
            jo.put("ts", envelope.getTs());

            String msg = jo.toString();
            byte[] buff = msg.getBytes();
            packet.type = 100;
            packet.length = buff.length;
            packet.msg = msg;

            executor.execute(new SendTask(this, packet));
        } catch (JSONException jsonexception) {
            Log.e("NZ_MSG_TRANS", "parse msg error", new Throwable(jsonexception));
        }
    }

    public final synchronized void clearReconnecting() {
        reconnecting = false;
    }
}
