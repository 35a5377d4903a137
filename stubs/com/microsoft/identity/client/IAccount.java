// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client;

public interface IAccount {
  String getId();
}
