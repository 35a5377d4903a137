// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client.exception;

public class MsalDeclinedScopeException extends MsalException {
  public MsalDeclinedScopeException(String message) {
    super(message);
  }
}
