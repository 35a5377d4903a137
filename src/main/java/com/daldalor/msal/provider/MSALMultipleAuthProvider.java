/*
 * Backs the bridge with an MSAL multiple-account client application, where callers choose an
 * account by identifier. configure validates the map, stores the scope arrays and starts creating
 * the client asynchronously; only the onCreated callback sets provider, so earlier calls reject
 * with provider is required. login acquires a token interactively and returns the account id that
 * assureToken and logout later look up. assureToken tries a silent token on a worker thread and
 * falls back to the interactive flow when MSAL needs user input.
 */
package com.daldalor.msal.provider;

import android.util.Log;

import com.daldalor.msal.AADConfig;
import com.daldalor.msal.AADCredentials;
import com.daldalor.msal.AADResource;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

public class MSALMultipleAuthProvider implements MSALAuthProvider {

  private static final String TAG = "MSALProvider";
  private static final String ERROR_CONFIG = "config_error";
  private static final String INTERNAL_ERROR = "msal_internal_error";

  /**
   * Set only from onCreated; stays null until the client exists or if creation failed.
   */
  private IMultipleAccountPublicClientApplication provider = null;
  /**
   * True when serverAPI is absent; then every token request uses additionalScopes and is tagged
   * graph, whatever resource the caller asks for.
   */
  private boolean noServer = false;

  /**
   * Scopes for the graph resource, copied from the configured additionalScopes.
   */
  private String[] additionalScopes;
  /**
   * One-element array holding serverAPI, the only scope for the server resource.
   */
  private String[] serverScope;
  /**
   * Kept so the interactive fallback in assureToken can reach the current activity.
   */
  private ReactApplicationContext context;

  public MSALMultipleAuthProvider() {
  }

  public void configure(ReactApplicationContext context, ReadableMap config, final Promise promise) {
    if (!config.hasKey("clientId")) {
      promise.reject(ERROR_CONFIG, "ClientID is required");
      return;
    }
    if (!config.hasKey("tenant")) {
      promise.reject(ERROR_CONFIG, "tenant is required");
      return;
    }
    if (!config.hasKey("redirectUri")) {
      promise.reject(ERROR_CONFIG, "redirectUri is required");
      return;
    }
    // At least one scope source is required, because login and assureToken take their scopes from
    // one of the two arrays.
    if (!config.hasKey("serverAPI") && !config.hasKey("additionalScopes")) {
      promise.reject(ERROR_CONFIG, "serverAPI or additionalScopes is required");
      return;
    }
    if (!config.hasKey("serverAPI")) {
      Log.d(TAG, "no server API, will force graph usage");
      noServer = true;
    }
    if (config.hasKey("additionalScopes")) {
      ReadableArray array = config.getArray("additionalScopes");
      if (additionalScopes == null) {
        additionalScopes = new String[array.size()];
      }
      for (int i = 0; i < array.size(); i++) {
        additionalScopes[i] = array.getString(i);
      }
    }
    if (serverScope == null) {
      serverScope = new String[1];
    }
    if (!noServer) {
      serverScope[0] = config.getString("serverAPI");
    }
    // Creation is asynchronous: the promise settles in the listener, not when this call returns.
    PublicClientApplication.createMultipleAccountPublicClientApplication(context,
      new AADConfig(
        config.getString("clientId"),
        config.getString("tenant"),
        config.getString("redirectUri"),
        "MULTIPLE"
      ).toJSONFile(context),
      new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
        @Override
        public void onCreated(IMultipleAccountPublicClientApplication application) {
          Log.d(TAG, "instance created");
          provider = application;
          promise.resolve(null);
        }
        @Override
        public void onError(MsalException exception) {
          Log.e(TAG, exception.getMessage());
          promise.reject(INTERNAL_ERROR, exception.getMessage());
        }
      });
    this.context = context;
  }

  public void login(final ReactApplicationContext context, final Promise promise) {
    if (provider == null) {
      promise.reject(ERROR_CONFIG, "provider is required");
      return;
    }
    // Without a server API the interactive request asks for additionalScopes, otherwise for the
    // serverAPI scope, and the credentials' tag follows the same choice.
    provider.acquireToken(context.getCurrentActivity(), noServer ? additionalScopes : serverScope, new AuthenticationCallback() {
      @Override
      public void onCancel() {
        Log.d(TAG, "no token : user canceled");
        promise.reject(INTERNAL_ERROR, "user canceled");
      }
      @Override
      public void onSuccess(IAuthenticationResult authenticationResult) {
        // The account id returned here is the accountIdentifier that assureToken and logout later
        // pass to getAccount.
        AADCredentials credentials = new AADCredentials(authenticationResult.getAccount().getId(), authenticationResult.getAccessToken(),
          authenticationResult.getExpiresOn(),
          authenticationResult.getScope(),
          noServer ? AADResource.graph : AADResource.server
        );
        promise.resolve(credentials.toJSObject());
      }
      @Override
      public void onError(MsalException exception) {
        // All three branches reject with the same code and message; only the log text differs.
        if (exception instanceof MsalClientException) {
          Log.e(TAG, "token failed (client error) : " + exception.getMessage());
          promise.reject(INTERNAL_ERROR, exception.getMessage());
        } else if (exception instanceof MsalServiceException) {
          Log.e(TAG, "token failed (server error) : " + exception.getMessage());
          promise.reject(INTERNAL_ERROR, exception.getMessage());
        } else {
          Log.e(TAG, "token failed : " + exception.getMessage());
          promise.reject(INTERNAL_ERROR, exception.getMessage());
        }
      }
    });
  }

  public void assureToken(String resource, String accountIdentifier, final Promise promise) {
    if (provider == null) {
      promise.reject(ERROR_CONFIG, "provider is required");
      return;
    }
    // A lookup that throws is treated like an unknown account: account stays null and the promise
    // is rejected below.
    IAccount account = null;
    try {
      account = provider.getAccount(accountIdentifier);
    } catch (Exception e) {
      e.printStackTrace();
    }
    final IAccount currentAccount = account;
    if (currentAccount == null) {
      promise.reject(INTERNAL_ERROR, "user must be connected");
      return;
    }
    AADResource res;
    if (noServer) {
      res = AADResource.graph;
    } else {
      try {
        // resource must match an AADResource constant name exactly, such as server or graph; any
        // other string is rejected as config_error without starting a thread.
        res = AADResource.valueOf(resource);
      } catch (IllegalArgumentException e) {
        promise.reject(ERROR_CONFIG, "resource " + resource + "not available");
        return;
      }
    }
    // For example, with serverAPI configured and resource server, the silent call asks for the
    // serverAPI scope and the credentials are tagged server.
    String[] scps = res == AADResource.graph ? additionalScopes : serverScope;
    // acquireTokenSilent with an authority argument is the blocking form, so it runs on a new
    // thread and the promise is settled from there.
    Thread th = new Thread() {
      public void run() {
        try {
          // The default authority URL from the client's configuration is passed to the silent
          // request.
          String authority = provider.getConfiguration().getDefaultAuthority().getAuthorityURL().toString();
          IAuthenticationResult authResult = provider.acquireTokenSilent(scps, currentAccount, authority);
          AADCredentials credentials = new AADCredentials(currentAccount.getId(), authResult.getAccessToken(),
            authResult.getExpiresOn(), authResult.getScope(), res);
          promise.resolve(credentials.toJSObject());
        } catch (MsalUiRequiredException e) {
          // Reached when MSAL says cached tokens cannot be used without user input; the same
          // scopes are then requested interactively on the current activity.
          provider.acquireToken(context.getCurrentActivity(), scps, new AuthenticationCallback() {
            @Override
            public void onCancel() {
              // A cancel rejects with the silent failure's message rather than a cancel message.
              promise.reject(INTERNAL_ERROR, e.getMessage());
            }
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
              AADCredentials credentials = new AADCredentials(currentAccount.getId(), authenticationResult.getAccessToken(),
                authenticationResult.getExpiresOn(), authenticationResult.getScope(), res);
              promise.resolve(credentials.toJSObject());
            }
            @Override
            public void onError(MsalException exception) {
              promise.reject(INTERNAL_ERROR, exception.getMessage());
            }
          });
        } catch (Exception e) {
          // Any other failure on the silent path, such as an error reading the authority, rejects
          // with its message.
          promise.reject(INTERNAL_ERROR, e.getMessage());
          Log.e(TAG, "token failed (client error) : " + e.getMessage());
          e.printStackTrace();
        }
      }
    };
    th.start();
  }

  public void logout(String accountIdentifier) {
    if (provider == null) {
      Log.e(TAG, "trying to logout without config, cancelling");
      return;
    }
    IAccount currentAccount = null;
    try {
      currentAccount = provider.getAccount(accountIdentifier);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (currentAccount == null) {
      Log.e(TAG, "trying to logout without account connected, cancelling");
      return;
    }
    // Removal is asynchronous and nothing is returned to the caller; success and failure are only
    // logged.
    provider.removeAccount(currentAccount, new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
      @Override
      public void onRemoved() {
        Log.d(TAG, "logout succeed");
      }
      @Override
      public void onError(MsalException exception) {
        Log.e(TAG, "logout failed : " + exception.getMessage());
      }
    });
  }

  public void allAccounts(final Promise promise) {
    if (provider == null) {
      promise.reject(ERROR_CONFIG, "provider is required");
      return;
    }
    WritableArray accounts = new WritableNativeArray();
    try {
      // getAccounts is called synchronously; with no accounts the promise resolves an empty array.
      for (IAccount account : provider.getAccounts()) {
        accounts.pushString(account.getId());
      }
    } catch (Exception e) {
      // Returning here keeps the promise from being resolved after it was rejected.
      promise.reject(INTERNAL_ERROR, e.getMessage());
      Log.e(TAG, "accounts failed (client error) : " + e.getMessage());
      e.printStackTrace();
      return;
    }
    promise.resolve(accounts);
  }

}
