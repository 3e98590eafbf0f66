/*
 * Reads framed messages from the socket captured at construction, with one thread for each
 * connection. Each frame is a 4-byte type, a 4-byte body length, then that many body bytes. Type
 * 104 is passed to the handler as a successful send, 102 is logged as a heartbeat response, and
 * 103 is parsed as JSON, passed to the handler, and answered with a type 104 packet. The loop ends
 * when running clears or a read fails.
 */
package app.obvonia;

import android.net.LocalSocket;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReadTask implements Runnable {
    public final ObvoNiaClient client;
    public final LocalSocket socket;

    public ReadTask(ObvoNiaClient client) {
        this.client = client;
        socket = client.socket;
    }

    @Override
    public final void run() {
        // One buffer is reused for every frame and reset before each one.
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        InputStream inputstream;
        DataInputStream datainputstream;
        try {
            inputstream = socket.getInputStream();
        } catch (IOException ioexception) {
            Log.e("NZ_MSG_TRANS", "get input stream error", new Throwable(ioexception));
            ObvoNiaClient.stopRunning(client);
            return;
        }
        datainputstream = new DataInputStream(inputstream);
        while (client.socket.isConnected()) {
            boolean running = false;
            synchronized (client) {
                running = client.running;
            }
            if (!running) {
                break;
            }
            int type;
            int length;
            try {
                bytearrayoutputstream.reset();
                // readInt blocks until four bytes arrive; an end of stream at a frame boundary
                // throws EOFException, which is an IOException.
                type = datainputstream.readInt();
                length = datainputstream.readInt();
                // A length of zero or less gives an empty body, and the next read starts the next
                // frame.
                if (length > 0) {
                    while (true) {
                        // The chunk never exceeds the bytes still owed, so a read cannot consume
                        // the next frame; for example, length 2500 reads at most 1024, then 1024,
                        // then 452 bytes.
                        byte[] buffer = new byte[length >= 1024 ? 1024 : length];
                        int count = datainputstream.read(buffer);
                        if (count < 0) {
                            // the peer closed the socket in the middle of a message
                            throw new EOFException();
                        }
                        // A zero-byte read writes nothing and retries with the same remaining
                        // length.
                        if (count != 0) {
                            bytearrayoutputstream.write(buffer, 0, count);
                            if ((length = length - count) <= 0) {
                                break;
                            }
                        }
                    }
                }
                // Decoded with the platform default charset.
                String body = bytearrayoutputstream.toString();
                switch (type) {
                case 104:
                    Log.i("NZ_MSG_TRANS", "msg send success");
                    Message sentMessage = client.handler.obtainMessage();
                    sentMessage.what = 2;
                    client.handler.sendMessage(sentMessage);
                    break;

                case 102:
                    Log.d("NZ_MSG_TRANS", "heart beart res, msg=" + body);
                    break;

                case 103:
                    // A body that is not JSON, or lacks service or msg, throws JSONException; the
                    // catch below drops only this frame.
                    JSONObject received = new JSONObject(body);
                    Envelope envelope = new Envelope();
                    envelope.setService(received.getString("service"));
                    envelope.setMsg(received.getString("msg"));
                    Message message = client.handler.obtainMessage();
                    message.obj = envelope;
                    message.what = 1;
                    Log.i("NZ_MSG_TRANS", "recv msg:" + envelope);
                    // Delivered on the main thread later, while this thread goes on to queue the
                    // reply.
                    client.handler.sendMessage(message);
                    // The reply sets only the service; msg and ts are whatever a fresh Envelope
                    // returns.
                    Envelope reply = new Envelope();
                    reply.setService(client.service);
                    JSONObject replyJson = new JSONObject();
                    replyJson.put("service", reply.getService());
                    replyJson.put("msg", reply.getMsg());
                    replyJson.put("ts", reply.getTs());
                    String replyMsg = replyJson.toString();
                    byte[] buff = replyMsg.getBytes();
                    Packet packet = new Packet();
                    packet.type = 104;
                    packet.length = buff.length;
                    packet.msg = replyMsg;
                    client.executor.execute(new SendTask(client, packet));
                    break;

                // Unknown types are ignored, and because their body was already read, framing
                // stays aligned.
                default:
                    break;
                }
            } catch (IOException ioexception) {
                // any read failure, including end of stream mid-frame, ends this thread and posts
                // -1 to start reconnecting, unless connect() has already replaced and closed this
                // socket
                if (client.socket != socket) {
                    return;
                }
                Log.e("NZ_MSG_TRANS", "processRead error", new Throwable(ioexception));
                ObvoNiaClient.stopRunning(client);
                Message message = client.handler.obtainMessage();
                message.what = -1;
                client.handler.sendMessage(message);
                return;
            } catch (JSONException jsonexception) {
                Log.e("NZ_MSG_TRANS", "parse msg error", new Throwable(jsonexception));
            }
        }
    }
}
