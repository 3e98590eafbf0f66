/*
 * Delivers payment messages to a bound remote service as UTF-8 JSON bytes. init asks the system to
 * bind with BIND_AUTO_CREATE and sets bound, while the ServiceConnection callbacks later store or
 * clear the binder proxy on the main thread. Two separate states follow: bound means the bind
 * request was accepted, and a non-null service means the connection has actually arrived. sendMsg
 * wraps the text as {"type":"PAY","data":msg}, then sends it at once, retries it once on the main
 * thread, or drops it, depending on those two states.
 */
package app.transmsg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import app.cloudgaming.IBdService;

import org.json.JSONObject;

public class BaiduMsgChannel implements MsgChannel {

    /**
     * Null until onServiceConnected runs, and again after a disconnect or release.
     */
    private IBdService service;
    /**
     * Set once bindService is accepted, so a repeated init returns true without binding a second
     * time.
     */
    private boolean bound = false;

    /**
     * Bound to the main looper, so the delayed retry runs on the main thread whatever thread
     * called sendMsg.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void release(Context context) {
        Log.e("QcpTransMsgSdk","bd release");
        if (context != null) {
            try {
                // unbindService throws IllegalArgumentException when nothing is bound, for example
                // on release before a successful init; the catch logs it and leaves bound and
                // service as they were.
                context.unbindService(connection);
                bound = false;
                service = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e("QcpTransMsgSdk", "bd release error : " + e.getMessage());
            }

        }
    }

    @Override
    public void sendMsg(String msg) {
        try
        {
            JSONObject obj = new JSONObject();
            obj.put("type", "PAY");
            obj.put("data", msg);
            final String jsonMsg = obj.toString();
            // Example: sendMsg called right after init but before onServiceConnected, so bound is
            // true and service is null, gives one retry 100 ms later; if the proxy is still null
            // then, sendRaw sends nothing. When neither flag is set, the message is dropped
            // without a log.
            if (bound && !isConnected()) {
                // bound but the service is not connected yet: retry shortly
                handler.postDelayed(() -> sendDelayed(jsonMsg), 100L);
            }
            else if (isConnected())
            {
                sendRaw(jsonMsg);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("QcpTransMsgSdk", "bd sendMsg failed! error : " + e.getMessage());
        }

    }

    @Override
    public Boolean init(Context context) {
        try
        {
            Log.d("QcpTransMsgSdk", "bd init ");
            if (bound)
            {
                Log.d("QcpTransMsgSdk", "isBindSuccess return");
                return true;
            }
            Intent intent = new Intent("baidu.cloud.gaming");
            intent.setPackage("com.baidu.cloud.service");
            intent.setClassName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming");
            // The connection is established asynchronously, so a true result here only means the
            // request was accepted.
            boolean isBindSuccess = context.bindService(intent,
                    connection, Context.BIND_AUTO_CREATE);
            if (isBindSuccess)
            {
                Log.d("QcpTransMsgSdk", "bd bindService success!");
                bound = true;
                return true;
            }
            // A failed bind still leaves the connection registered; releasing it here keeps a
            // later init from starting with a stale record.
            context.unbindService(connection);
            bound = false;
            Log.e("QcpTransMsgSdk", "bd bindService failed!");
            return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IBdService.Stub.asInterface(binder);
            Log.d("QcpTransMsgSdk", "bd onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("QcpTransMsgSdk", "bd onServiceDisconnected");
            // bound stays true, so sendMsg takes the retry path and init returns true without
            // rebinding, while an auto-created binding is reconnected by the system.
            service = null;
        }
    };


    private void sendDelayed(String jsonMsg) {
        sendRaw(jsonMsg);
    }

    private void sendRaw(String jsonMsg) {
        try {
            // Reads the field once, so a disconnect that nulls it between the check and the call
            // cannot cause a NullPointerException.
            IBdService current = service;
            if (current != null) {
                // The returned code is only logged; a RemoteException from a dead remote process
                // falls to the catch below.
                Log.e("QcpTransMsgSdk", "bd sendBdMsg back code : " + current.sendBytes(jsonMsg.getBytes(StandardCharsets.UTF_8)));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("QcpTransMsgSdk", "bd sendBdMsg error: " + e.getMessage());
        }
    }

    /**
     * True while the binder proxy that onServiceConnected stored is held; release and
     * onServiceDisconnected clear it.
     */
    public Boolean isConnected() {
        return service != null;
    }
}
