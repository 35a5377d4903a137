// Stand-in of ADAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.aad.adal;

public interface AuthenticationCallback {
    void onSuccess(AuthenticationResult result);
    void onError(Exception exception);
}
