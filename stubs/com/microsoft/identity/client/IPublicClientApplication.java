// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.identity.client;

import android.app.Activity;

import com.microsoft.identity.client.exception.MsalException;

import java.net.URL;

public interface IPublicClientApplication {
  /** Interactive: the person at the sign-in page signs in. */
  void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback);
  Configuration getConfiguration();

  interface Configuration {
    Authority getDefaultAuthority();
  }

  interface Authority {
    URL getAuthorityURL();
  }

  interface ISingleAccountApplicationCreatedListener {
    void onCreated(ISingleAccountPublicClientApplication application);
    void onError(MsalException exception);
  }

  interface IMultipleAccountApplicationCreatedListener {
    void onCreated(IMultipleAccountPublicClientApplication application);
    void onError(MsalException exception);
  }
}
