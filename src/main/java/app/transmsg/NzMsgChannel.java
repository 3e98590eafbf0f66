/*
 * Delivers payment messages through a MessageCallbacks client. init creates the client once and
 * connects it under the app's package name, with a listener that only logs send results and
 * incoming envelopes. sendMsg wraps the text as {"type":"PAY","data":msg} in an Envelope stamped
 * with the current time, and sends it only while the client reports a live link. release only
 * logs, so the client stays held.
 */
package app.transmsg;

import app.obvonia.Envelope;
import app.obvonia.MessageCallbacks;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class NzMsgChannel implements MsgChannel {
    /**
     * Null until the first init, and never cleared afterwards, not even by release.
     */
    private MessageCallbacks sdk;

    @Override
    public void release(Context context) {
        Log.e("QcpTransMsgSdk","gy release");
    }

    @Override
    public void sendMsg(String msg) {
        try
        {
            // A message sent while the link is down is dropped with a log, with no queue or retry.
            if (isConnected())
            {
                JSONObject obj = new JSONObject();
                obj.put("type", "PAY");
                obj.put("data", msg);
                Envelope envelope = new Envelope();
                envelope.setMsg(obj.toString());
                // Milliseconds since the epoch, taken at send time.
                envelope.setTs(System.currentTimeMillis());
                sdk.send(envelope);
            }
            else
            {
                Log.e("QcpTransMsgSdk", "gy sendMsg failed! nzObvoNiaSdk is null or nzObvoNiaSdk isn't connected");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("QcpTransMsgSdk", "gy sendMsg failed! error : " + e.getMessage());
        }
    }

    @Override
    public Boolean init(Context context) {
        try {
            // A later init keeps the earlier instance, which reconnects by itself, and reports
            // whether its link is up.
            if (sdk != null) {
                return sdk.isConnected();
            }
            sdk = new MessageCallbacks();
            boolean isSuccess = sdk.connect(context.getPackageName(), new MessageCallbacks.MessageListener() {
                @Override
                public void onSendSuccess() {
                    Log.d("QcpTransMsgSdk", "gy onMsgSendSuccess");
                }
                @Override
                public void onMessageReceived(Envelope nzMsgObj) {
                    Log.d("QcpTransMsgSdk", "gy onReceiveMsg nzMsgObj : " + nzMsgObj);
                }
            });
            Log.d("QcpTransMsgSdk", "gy init isSuccess " + isSuccess + ",  isConnected  " + sdk.isConnected());
            // Both parts must hold: if connect returns true but the link is not yet up, init
            // returns false and the manager moves on, yet sdk stays set, so the next init just
            // reports its link state.
            return isSuccess && sdk.isConnected();
        }
        catch (Exception e)
        {
            // If connect throws, sdk is already assigned, so a later init takes the early-return
            // path.
            e.printStackTrace();
        }
        return false;
    }

    public Boolean isConnected()
    {
        if (sdk==null) return false;
        return sdk.isConnected();
    }
}
