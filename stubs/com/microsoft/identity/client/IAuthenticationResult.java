// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client;

import java.util.Date;

public interface IAuthenticationResult {
  IAccount getAccount();
  String getAccessToken();
  Date getExpiresOn();
  String[] getScope();
}
