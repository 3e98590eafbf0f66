/*
 * Sends a JSON heartbeat, carrying service, msg and ts, as a type 101 packet on the client's
 * single-thread executor, so it is written in order with register and reply packets. connect()
 * starts one task for each new socket. The task keeps the socket it saw when it was built, so a
 * loop left over from an older connection ends once the client's field points to another socket.
 */
package app.obvonia;

import android.net.LocalSocket;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sends a type 101 heartbeat every 20 seconds while running is set; it stops at the first check
 * after running clears or connect() replaces its socket, up to 20 seconds later
 */
public final class HeartbeatTask
        implements Runnable {
    public final ObvoNiaClient client;
    /**
     * Captured once at construction and compared by identity with client.socket on each pass, to
     * tell a current loop from a stale one.
     */
    public final LocalSocket socket;

    public HeartbeatTask(ObvoNiaClient client) {
        this.client = client;
        socket = client.socket;
    }

    @Override
    public final void run() {
        for (; ; ) {
            boolean active;
            // running and socket are also written by other threads under the client's lock, so the
            // check reads them under the same lock.
            synchronized (client) {
                active = client.running && client.socket == socket;
            }
            if (!active)
                break;
            // When the socket is not connected, this pass sends nothing but still sleeps, so the
            // loop keeps polling every 20 seconds.
            if (client.socket.isConnected())
                try {
                    Packet packet = new Packet();

                    Envelope envelope = new Envelope();
                    envelope.setService(client.service);
                    envelope.setMsg("heart-beat");
                    envelope.setTs(System.currentTimeMillis());

                    JSONObject jo = new JSONObject();
                    jo.put("service", envelope.getService());
                    jo.put("msg", envelope.getMsg());
                    jo.put("ts", envelope.getTs());

                    String msg = jo.toString();
                    byte[] buff = msg.getBytes();
                    packet.type = 101;
                    packet.length = buff.length;
                    packet.msg = msg;
                    // Only queues the send; a write failure is handled by SendTask, which clears
                    // running and posts -1, and that ends this loop at its next check.
                    client.executor.execute(new SendTask(client, packet));
                } catch (JSONException jsonexception) {
                    Log.e("NZ_MSG_TRANS", "parse msg error", new Throwable(jsonexception));
                    // A JSON error ends heartbeats for this connection; the reader thread keeps
                    // running.
                    break;
                }
            try {
                Thread.sleep(20000L);
            } catch (InterruptedException interruptedexception) {
                Log.e("NZ_MSG_TRANS", "sleep error", new Throwable(interruptedexception));
                break;
            }
        }

    }
}
