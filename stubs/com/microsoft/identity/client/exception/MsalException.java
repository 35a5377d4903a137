// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
  public MsalException(String message) {
    super(message);
  }
}
