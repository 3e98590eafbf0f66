/*
 * Receives a raw server reply, which LoginManager treats as missing when null.
 */
package app.callback;

public interface ResultCallback {
    void result(String result);
}
