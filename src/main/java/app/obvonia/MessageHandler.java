/*
 * Runs on the main looper and turns messages from worker threads into listener calls: what 1
 * delivers a received Envelope, 2 reports a successful send, and -1 reports a broken connection.
 */
package app.obvonia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MessageHandler extends Handler {
    public final ObvoNiaClient client;

    public MessageHandler(ObvoNiaClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            client.listener.onMessageReceived((Envelope) message.obj);
        } else if (message.what == 2) {
            client.listener.onSendSuccess();
        } else if (message.what == -1) {
            boolean reconnecting = false;
            synchronized (client) {
                reconnecting = client.reconnecting;
            }
            // Several threads can post -1 for the same failure; while the flag is set, only the
            // first of them queues a ReconnectTask.
            if (reconnecting) {
                return;
            }
            ObvoNiaClient.stopRunning(client);
            ReconnectTask reconnecttask = new ReconnectTask(this);
            ObvoNiaClient.setReconnecting(client, true);
            // The executor has one thread, so sends queued after this wait until reconnecting
            // finishes.
            client.executor.execute(reconnecttask);
        }
    }
}
