// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {
  IAccount getAccount(String identifier);
  List<IAccount> getAccounts();
  void removeAccount(IAccount account, RemoveAccountCallback callback);
  IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority) throws MsalException;

  interface RemoveAccountCallback {
    void onRemoved();
    void onError(MsalException exception);
  }
}
