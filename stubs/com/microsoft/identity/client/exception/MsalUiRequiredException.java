// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {
  public MsalUiRequiredException(String message) {
    super(message);
  }
}
