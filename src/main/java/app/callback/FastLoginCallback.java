/*
 * Gets one result string, or an error message on failure.
 */
package app.callback;

public interface FastLoginCallback {
    void onSuccess(String result);

    void onFailure(String errorMsg);
}
