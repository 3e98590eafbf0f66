/* Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth): receives each result as a JSON string. */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
