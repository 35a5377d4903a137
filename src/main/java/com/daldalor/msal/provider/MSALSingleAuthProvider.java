/*
 * Backs the bridge with an MSAL single-account client application, where at most one account is
 * signed in and any account identifier passed in is ignored. configure validates the map, stores
 * the scope arrays and starts creating the client asynchronously; only the onCreated callback
 * stores it in provider. login first signs out, then signs in interactively, so each login
 * replaces the current account. assureToken gets a token for the current account silently on a
 * worker thread and falls back to interactive acquisition when MSAL needs user input. logout and
 * allAccounts also act only on the current account.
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
import com.microsoft.identity.client.ICurrentAccountResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

public class MSALSingleAuthProvider implements MSALAuthProvider {

  private static final String TAG = "MSALProvider";
  private static final String ERROR_CONFIG = "config_error";
  private static final String INTERNAL_ERROR = "msal_internal_error";

  /**
   * Stays null until onCreated runs, so calls made earlier, or after a failed creation, reject or
   * log and return.
   */
  private ISingleAccountPublicClientApplication provider = null;
  /**
   * Set when serverAPI is missing; from then on graph and additionalScopes are used regardless of
   * the resource asked for.
   */
  private boolean noServer = false;

  /**
   * Scopes requested for the graph resource, copied from the configured additionalScopes.
   */
  private String[] additionalScopes;
  /**
   * Holds serverAPI as the only scope for the server resource.
   */
  private String[] serverScope;
  /**
   * Saved so the interactive fallback in assureToken can reach the current activity.
   */
  private ReactApplicationContext context;

  public MSALSingleAuthProvider() {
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
    // At least one scope source is needed, since every token request takes its scopes from one of
    // the two arrays.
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
    // Without serverAPI, serverScope keeps a null element but is never chosen, because noServer
    // forces graph and additionalScopes.
    if (!noServer) {
      serverScope[0] = config.getString("serverAPI");
    }
    // The promise settles only in the listener, once creation finishes or fails.
    PublicClientApplication.createSingleAccountPublicClientApplication(context,
      new AADConfig(
        config.getString("clientId"),
        config.getString("tenant"),
        config.getString("redirectUri"),
        "SINGLE"
      ).toJSONFile(context),
      new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
        @Override
        public void onCreated(ISingleAccountPublicClientApplication application) {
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

    // Signing out first clears any account left from before; both outcomes go on to sign-in, as an
    // error here is taken to mean nobody was signed in.
    provider.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
      @Override
      public void onSignOut() {
        startLoginProcess(context, promise);
      }

      @Override
      public void onError(MsalException exception) {
        Log.e(TAG, "no user connected, keep login process");
        startLoginProcess(context,promise);
      }
    });

  }

  private void startLoginProcess(final ReactApplicationContext context, final Promise promise)
  {
    // Runs only after the sign-out attempt has reported back, so the new sign-in never overlaps
    // it.
    provider.signIn(context.getCurrentActivity(), "", noServer ? additionalScopes : serverScope, new AuthenticationCallback() {
      @Override
      public void onCancel() {
        Log.d(TAG, "no token : user canceled");
        promise.reject(INTERNAL_ERROR, "user canceled");
      }
      @Override
      public void onSuccess(IAuthenticationResult authenticationResult) {
        // The account id is what callers later pass back as accountIdentifier, although this
        // provider never reads it. The tag follows the scopes requested: serverScope gives server,
        // and additionalScopes gives graph.
        AADCredentials credentials = new AADCredentials(
                authenticationResult.getAccount().getId(),
                authenticationResult.getAccessToken(),
                authenticationResult.getExpiresOn(),
                authenticationResult.getScope(),
                noServer ? AADResource.graph : AADResource.server
        );
        promise.resolve(credentials.toJSObject());
      }
      @Override
      public void onError(MsalException exception) {
        // Every branch rejects with the same code and message; only the log text tells client and
        // server errors apart.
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

  public void assureToken(
          String resource,
          String accountIdentifier,
          final Promise promise
  ) {
    if (provider == null) {
      promise.reject(ERROR_CONFIG, "provider is required");
      return;
    }
    // accountIdentifier is unused: the token is always for whichever account getCurrentAccount
    // reports.
    ICurrentAccountResult result = null;
    try {
      result = provider.getCurrentAccount();
    } catch (Exception e) {
      e.printStackTrace();
    }
    final ICurrentAccountResult currentAccount = result;
    // A lookup that threw leaves result null, which is reported as no connected user.
    if (currentAccount == null) {
      promise.reject(INTERNAL_ERROR, "user must be connected");
      return;
    }
    AADResource res;
    if (noServer) {
      res = AADResource.graph;
    } else {
      try {
        // The name must match an AADResource constant, such as server or graph; an unknown name is
        // rejected as config_error before any thread starts.
        res = AADResource.valueOf(resource);
      } catch (IllegalArgumentException e) {
        promise.reject(ERROR_CONFIG, "resource " + resource + "not available");
        return;
      }
    }
    // For example, noServer with resource server still yields graph here, so additionalScopes is
    // requested.
    String[] scps = res == AADResource.graph ? additionalScopes : serverScope;
    // The blocking silent call runs on a new thread, and the promise is settled from that thread.
    Thread th = new Thread() {
      public void run() {
        try {
          String authority = provider.getConfiguration().getDefaultAuthority().getAuthorityURL().toString();
          // This silent call takes no account argument; the id put in the credentials is read from
          // the current-account result fetched earlier.
          IAuthenticationResult authResult = provider.acquireTokenSilent(scps, authority);
          AADCredentials credentials = new AADCredentials(
            currentAccount.getCurrentAccount().getId(),
            authResult.getAccessToken(),
            authResult.getExpiresOn(), authResult.getScope(), res);
          promise.resolve(credentials.toJSObject());
        } catch (MsalUiRequiredException e) {
          // Reached when MSAL says user input is needed; the same scopes are then requested
          // interactively on the current activity.
          provider.acquireToken(context.getCurrentActivity(), scps, new AuthenticationCallback() {
            @Override
            public void onCancel() {
              // A cancel rejects with the silent failure's message rather than a cancel message.
              promise.reject(INTERNAL_ERROR, e.getMessage());
            }
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
              AADCredentials credentials = new AADCredentials(
                currentAccount.getCurrentAccount().getId(),
                authenticationResult.getAccessToken(),
                authenticationResult.getExpiresOn(),
                authenticationResult.getScope(), res);
              promise.resolve(credentials.toJSObject());
            }
            @Override
            public void onError(MsalException exception) {
              promise.reject(INTERNAL_ERROR, exception.getMessage());
            }
          });
        } catch (Exception e) {
          // Any other error on the silent path rejects with its message.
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
    // accountIdentifier is ignored; signOut removes whichever account is current.
    ICurrentAccountResult currentAccount = null;
    try {
      currentAccount = provider.getCurrentAccount();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (currentAccount == null) {
      Log.e(TAG, "trying to logout without account connected, cancelling");
      return;
    }
    // Sign-out is asynchronous; the outcome is only logged, never returned to JavaScript.
    provider.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
      @Override
      public void onSignOut() {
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
      // At most one id is returned; an empty array means no account is signed in.
      IAccount account = provider.getCurrentAccount().getCurrentAccount();
      if (account != null) {
        accounts.pushString(account.getId());
      }
    } catch (Exception e) {
      // Returning here keeps the promise from being resolved after the rejection.
      promise.reject(INTERNAL_ERROR, e.getMessage());
      Log.e(TAG, "accounts failed (client error) : " + e.getMessage());
      e.printStackTrace();
      return;
    }
    promise.resolve(accounts);
  }
}
