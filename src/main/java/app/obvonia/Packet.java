/*
 * Holds one framed message; SendTask writes type and length as big-endian ints, then the body
 * bytes.
 */
package app.obvonia;

public final class Packet {
    public int type;   // 消息类型
    public int length; // 消息体长度
    public String msg; // 消息体

    @Override
    public final String toString() {
        return "NzObvoNiaVo{" +
                "type=" + type +
                ", len=" + length +
                ", msg='" + msg + '\'' +
                '}';
    }
}
