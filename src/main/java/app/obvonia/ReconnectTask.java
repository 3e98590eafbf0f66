/*
 * Runs on the client's executor and calls connect() every 3 seconds until an attempt sets running,
 * then clears reconnecting so that a later failure can start a new cycle.
 */
package app.obvonia;

import android.util.Log;

public final class ReconnectTask implements Runnable {
    public final MessageHandler handler;

    public ReconnectTask(MessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        while (true) {
            Log.i("NZ_MSG_TRANS", "do reconnect");
            handler.client.connect();
            boolean running = false;
            synchronized (handler.client) {
                running = handler.client.running;
            }
            if (running) {
                break;
            }
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                // An interrupt is logged and the loop keeps retrying.
                Log.e("NZ_MSG_TRANS", "sleep error", new Throwable(e));
            }
        }
        ObvoNiaClient.setReconnecting(handler.client, false);
    }
}
