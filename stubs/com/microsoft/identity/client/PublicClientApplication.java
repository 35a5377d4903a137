// Stand-in of MSAL, the sign-in service: only what this project calls, with no network.
// Accounts and tokens are computed from the user name entered at the sign-in page and kept in memory.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalDeclinedScopeException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PublicClientApplication implements ISingleAccountPublicClientApplication, IMultipleAccountPublicClientApplication {

  /** The person at the sign-in page: the user name that they enter, or null when they cancel. */
  public static String signInUser;
  /** A scope that the person at the sign-in page declines, or null. */
  public static String declinedScope;

  private static final long HOUR = 3600_000L;

  private final boolean single;
  private final URL authority;
  private final Map<String, IAccount> accounts = new LinkedHashMap<>();
  private final List<Token> tokens = new ArrayList<>();
  private IAccount current;

  public static void createSingleAccountPublicClientApplication(Context context, File configFile,
      ISingleAccountApplicationCreatedListener listener) {
    // The listener is called at once on the calling thread and the context is ignored, whereas
    // MSAL builds the application in the background and calls back later.
    try {
      listener.onCreated(new PublicClientApplication(configFile, "SINGLE"));
    } catch (MsalException e) {
      listener.onError(e);
    }
  }

  public static void createMultipleAccountPublicClientApplication(Context context, File configFile,
      IMultipleAccountApplicationCreatedListener listener) {
    try {
      listener.onCreated(new PublicClientApplication(configFile, "MULTIPLE"));
    } catch (MsalException e) {
      listener.onError(e);
    }
  }

  private PublicClientApplication(File configFile, String accountMode) throws MsalException {
    try {
      JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
      config.getString("client_id");
      config.getString("redirect_uri");
      String tenant = config.getJSONArray("authorities").getJSONObject(0).getJSONObject("audience").getString("tenant_id");
      if (!accountMode.equals(config.optString("account_mode"))) {
        throw new MsalClientException("account_mode must be " + accountMode);
      }
      single = accountMode.equals("SINGLE");
      authority = new URL("https://login.microsoftonline.com/" + tenant);
    } catch (IOException | JSONException e) {
      throw new MsalClientException("invalid configuration: " + e.getMessage());
    }
  }

  @Override
  public Configuration getConfiguration() {
    return () -> () -> authority;
  }

  @Override
  public void signIn(Activity activity, String loginHint, String[] scopes, AuthenticationCallback callback) {
    // The loginHint is ignored here, unlike MSAL, which prefills the sign-in page with it.
    if (current != null) {
      callback.onError(new MsalClientException("an account is already signed in"));
      return;
    }
    acquireToken(activity, scopes, callback);
  }

  @Override
  public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
    if (activity == null || scopes == null || scopes.length == 0) {
      callback.onError(new MsalClientException("an activity and scopes are required"));
      return;
    }
    // No sign-in page opens: the static signInUser gives the person's answer and the callback runs
    // before this method returns.
    if (signInUser == null) {
      callback.onCancel();
      return;
    }
    if (declinedScope != null && Arrays.asList(scopes).contains(declinedScope)) {
      callback.onError(new MsalDeclinedScopeException("declined scope " + declinedScope));
      return;
    }
    // The account id is derived from the user name alone, so the same name always maps to the same
    // account, where MSAL takes the id from the service.
    String id = UUID.nameUUIDFromBytes(signInUser.getBytes(StandardCharsets.UTF_8)).toString();
    IAccount account = accounts.computeIfAbsent(id, key -> () -> key);
    if (single) {
      current = account;
    }
    Token token = new Token(account, scopes);
    tokens.add(token);
    callback.onSuccess(token);
  }

  @Override
  public IAuthenticationResult acquireTokenSilent(String[] scopes, String authority) throws MsalException {
    return acquireTokenSilent(scopes, current, authority);
  }

  @Override
  public IAuthenticationResult acquireTokenSilent(String[] scopes, IAccount account, String authority) throws MsalException {
    // A blocking call: MSAL refuses it on the main thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new MsalClientException("acquireTokenSilent can't be called on the main thread");
    }
    if (!this.authority.toString().equals(authority)) {
      throw new MsalClientException("unknown authority " + authority);
    }
    if (account == null || !accounts.containsKey(account.getId())) {
      throw new MsalClientException("no such account");
    }
    // Expired tokens are never renewed: where MSAL would use a refresh token, this stub throws
    // MsalUiRequiredException.
    for (Token token : tokens) {
      if (token.account.getId().equals(account.getId()) && token.expiresOn.after(new Date())
          && Arrays.asList(token.scopes).containsAll(Arrays.asList(scopes))) {
        return token;
      }
    }
    throw new MsalUiRequiredException("no token for " + Arrays.toString(scopes));
  }

  @Override
  public IAccount getAccount(String identifier) {
    return accounts.get(identifier);
  }

  @Override
  public List<IAccount> getAccounts() {
    return new ArrayList<>(accounts.values());
  }

  @Override
  public void removeAccount(IAccount account, RemoveAccountCallback callback) {
    if (account == null || !accounts.containsKey(account.getId())) {
      callback.onError(new MsalClientException("no such account"));
      return;
    }
    forget(account);
    callback.onRemoved();
  }

  @Override
  public ICurrentAccountResult getCurrentAccount() {
    IAccount account = current;
    return () -> account;
  }

  @Override
  public void signOut(SignOutCallback callback) {
    if (current == null) {
      callback.onError(new MsalClientException("nobody is signed in"));
      return;
    }
    forget(current);
    current = null;
    callback.onSignOut();
  }

  private void forget(IAccount account) {
    accounts.remove(account.getId());
    tokens.removeIf(token -> token.account.getId().equals(account.getId()));
  }

  private static class Token implements IAuthenticationResult {
    final IAccount account;
    final String[] scopes;
    final Date expiresOn;
    final String accessToken;

    Token(IAccount account, String[] scopes) {
      long now = System.currentTimeMillis();
      this.account = account;
      this.scopes = scopes.clone();
      this.expiresOn = new Date(now + HOUR);
      this.accessToken = UUID.nameUUIDFromBytes((account.getId() + " " + String.join(" ", scopes) + " " + now)
          .getBytes(StandardCharsets.UTF_8)).toString();
    }

    public IAccount getAccount() { return account; }
    public String getAccessToken() { return accessToken; }
    public Date getExpiresOn() { return expiresOn; }
    public String[] getScope() { return scopes; }
  }
}
