// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

public interface ISingleAccountPublicClientApplication extends IPublicClientApplication {
  void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback);
  void signOut(SignOutCallback callback);
  ICurrentAccountResult getCurrentAccount();
  /** For the current account. */
  IAuthenticationResult acquireTokenSilent(String[] scopes, String authority) throws MsalException;

  interface SignOutCallback {
    void onSignOut();
    void onError(MsalException exception);
  }
}
