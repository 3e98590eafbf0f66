/*
 * A mutable holder for one channel message; MessageCallbacks.send replaces its service with the
 * client's own and writes all three fields to JSON.
 */
package app.obvonia;

/**
 * One message of the local socket channel: the sending service, its body and a time in ms.
 */
public final class Envelope {
    private String service;
    private String msg;
    /**
     * Zero until set; send writes it unchanged.
     */
    private long ts;

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
