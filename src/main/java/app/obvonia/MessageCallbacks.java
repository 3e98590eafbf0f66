/*
 * Wraps an ObvoNiaClient as a message channel: connect hands the service name and listener to the
 * client's init, isConnected reads the client's state, and send turns an envelope into a packet
 * and queues it on the client's executor. send neither checks the connection nor waits, so it
 * returns before the packet goes out.
 */
package app.obvonia;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local socket channel as its users see it: connect once, then send while connected.
 */
public final class MessageCallbacks {

    /**
     * Called on the main thread.
     */
    public interface MessageListener {
        void onSendSuccess();

        void onMessageReceived(Envelope envelope);
    }

    private final ObvoNiaClient client = new ObvoNiaClient();

    public boolean connect(String service, MessageListener listener) {
        return client.init(service, listener);
    }

    public boolean isConnected() {
        // Locks on the client so that running and socket are read together.
        synchronized (client) {
            // All three must hold: the client is running, a socket exists, and that socket is
            // connected.
            return client.running && client.socket != null && client.socket.isConnected();
        }
    }

    /**
     * Queues the envelope as a type 103 frame under this client's service.
     */
    public void send(Envelope envelope) throws JSONException {
        // Any service the caller set is overwritten with the one given to connect.
        envelope.setService(client.service);
        JSONObject jo = new JSONObject();
        jo.put("service", envelope.getService());
        jo.put("msg", envelope.getMsg());
        jo.put("ts", envelope.getTs());

        Packet packet = new Packet();
        packet.type = 103;
        packet.msg = jo.toString();
        // Length counts UTF-8 bytes, not chars: 9 ASCII chars plus one CJK char make 12 bytes.
        packet.length = packet.msg.getBytes(StandardCharsets.UTF_8).length;
        // The frame is sent on the client's executor, not on the caller's thread.
        client.executor.execute(new SendTask(client, packet));
    }
}
