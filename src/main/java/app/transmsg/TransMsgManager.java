/*
 * Keeps one process-wide manager that picks a single MsgChannel and forwards messages to it. init
 * builds the candidate list when it is missing, calls init on each candidate in order and keeps
 * the first that returns true. sendMsg goes only to that chosen channel and does nothing if none
 * was chosen. release discards the list as well, so the next init builds fresh channel objects.
 */
package app.transmsg;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class TransMsgManager {
    /**
     * volatile lets other threads see a fully constructed instance under the double-checked
     * locking below.
     */
    private volatile static TransMsgManager instance;

    public static TransMsgManager getInstance()
    {
        if (instance == null) {
            synchronized (TransMsgManager.class) {
                if (instance == null) {
                    instance = new TransMsgManager();
                }
            }
        }
        return instance;
    }

    private ArrayList<MsgChannel> channels;

    private MsgChannel channel;

    private void initChannels()
    {
        channels = new ArrayList<>();
        // init() tries the channels in this order and keeps the first that succeeds
        channels.add(new BaiduMsgChannel());
        channels.add(new NzMsgChannel());
    }

    public Boolean init(Context context)
    {
        if (context == null)
        {
            Log.d("QcpTransMsgSdk", "init context is Empty!");
            return false;
        }
        if (channels==null || channels.isEmpty())
        {
            initChannels();
        }
        for(MsgChannel tempChannel:channels)
        {
            // Example: if the Baidu bind is refused, its init returns false and NzMsgChannel is
            // tried next; if that returns true, it becomes the channel.
            if (tempChannel.init(context))
            {
                channel = tempChannel;
                return true;
            }
        }
        return false;
    }

    public void release(Context context)
    {
        if (channel!=null)
        {
            // Only the chosen channel is released; the others in the list are simply discarded.
            channel.release(context);
            channel = null;
        }
        if (channels!=null)
        {
            channels.clear();
            channels = null;
        }

    }

    public void sendMsg(String msg)
    {
        if (channel!=null)
        {
            channel.sendMsg(msg);
        }

    }
}
