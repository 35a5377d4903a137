// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException {
  public MsalServiceException(String message) {
    super(message);
  }
}
