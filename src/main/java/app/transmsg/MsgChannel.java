/*
 * Common contract for message transports: init, sendMsg and release.
 */
package app.transmsg;

import android.content.Context;

public interface MsgChannel {
    public void release(Context context);
    public void sendMsg(String msg);
    public Boolean init(Context context);
}
