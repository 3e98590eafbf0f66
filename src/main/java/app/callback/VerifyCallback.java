/*
 * Gets a result string on success or an int code on failure.
 */
package app.callback;

public interface VerifyCallback {
    void onSuccess(String result);

    void onFailed(int code);
}
