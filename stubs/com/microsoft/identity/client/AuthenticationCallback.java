// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface AuthenticationCallback {
  void onSuccess(IAuthenticationResult authenticationResult);
  void onError(MsalException exception);
  void onCancel();
}
