/*
 * Writes one packet to the client's current socket on the executor thread: a 4-byte type, a 4-byte
 * length, then the body as UTF-8. When the socket is missing or unconnected, or running is clear,
 * the packet is only logged and dropped.
 */
package app.obvonia;

import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class SendTask implements Runnable {
    public final ObvoNiaClient client;
    public final Packet packet;

    public SendTask(ObvoNiaClient client, Packet packet) {
        this.client = client;
        this.packet = packet;
    }

    @Override
    public final void run() {
        boolean flag = false;
        if (client.socket == null || !client.socket.isConnected()) {
            Log.e("NZ_MSG_TRANS", "socket is not connect");
            return;
        }
        synchronized (client) {
            flag = client.running;
        }
        if (!flag) {
            Log.e("NZ_MSG_TRANS", "socket is not connect");
            return;
        }
        flag = false;
        try {
            Log.i("NZ_MSG_TRANS", "send msg:" + packet);
            // Each send wraps the socket stream in a new DataOutputStream, and flush() pushes the
            // whole frame out before returning.
            DataOutputStream dataoutputstream = new DataOutputStream(client.socket.getOutputStream());
            dataoutputstream.writeInt(packet.type);
            // Writes the length the caller stored and does not recount the UTF-8 bytes written
            // after it.
            dataoutputstream.writeInt(packet.length);
            dataoutputstream.write(packet.msg.getBytes(StandardCharsets.UTF_8));
            dataoutputstream.flush();
        } catch (IOException ioexception) {
            flag = true;
            Log.e("NZ_MSG_TRANS", "get outputstream fail", new Throwable(ioexception));
        }
        // A write failure clears running, which ends the reader and heartbeat loops, and posts -1
        // so the handler starts reconnecting.
        if (flag) {
            ObvoNiaClient.stopRunning(client);
            Message message = client.handler.obtainMessage();
            message.what = -1;
            client.handler.sendMessage(message);
        }
    }
}
