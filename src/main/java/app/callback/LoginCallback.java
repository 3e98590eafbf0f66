/*
 * Gets the account fields of a finished login or register, or an error message.
 */
package app.callback;

public interface LoginCallback {
    void onSuccess(String username, String password, String userId, String accessToken, String isBindPhone, String isIdentity);

    void onFailure(String errorMsg);
}
