/*
 * Robolectric tests of the MSAL module's configuration checks, its single and multiple account
 * behaviour, and its rejections. Tests drive sign-ins by setting
 * PublicClientApplication.signInUser, the user the sign-in answers with, and declinedScope, a
 * scope the sign-in refuses. Helpers wrap each call in a RecordingPromise. assureToken awaits its
 * outcome because that call can settle on another thread.
 */
package com.daldalor.msal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.daldalor.RecordingPromise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.microsoft.identity.client.PublicClientApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MSALModuleTest {

  private ReactApplicationContext context;
  private MSALModule msal;

  @Before
  public void setUp() {
    context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
    msal = (MSALModule) new MSALPackage().createNativeModules(context).get(0);
    // Static state outlives each test, so it is reset here to keep tests independent.
    PublicClientApplication.declinedScope = null;
  }

  /**
   * A null accountMode omits the key, which tests the missing-mode rejection. server false omits
   * serverAPI, which makes credentials report the graph resource.
   */
  private static WritableNativeMap config(String accountMode, boolean server) {
    WritableNativeMap config = new WritableNativeMap();
    config.putString("clientId", "client");
    config.putString("tenant", "contoso.onmicrosoft.com");
    config.putString("redirectUri", "msalclient://auth");
    if (accountMode != null) {
      config.putString("accountMode", accountMode);
    }
    if (server) {
      config.putString("serverAPI", "api://server/access");
    }
    WritableNativeArray scopes = new WritableNativeArray();
    scopes.pushString("User.Read");
    config.putArray("additionalScopes", scopes);
    return config;
  }

  private RecordingPromise configure(ReadableMap config) {
    RecordingPromise promise = new RecordingPromise();
    msal.configure(config, promise);
    return promise;
  }

  private ReadableMap login(String user) {
    PublicClientApplication.signInUser = user;
    RecordingPromise promise = new RecordingPromise();
    msal.login(promise);
    // login settles at once here, so the value is read directly. It is null when the login
    // rejects.
    return (ReadableMap) promise.value;
  }

  private RecordingPromise assureToken(String resource, ReadableMap creds) throws InterruptedException {
    RecordingPromise promise = new RecordingPromise();
    msal.assureToken(resource, creds, promise);
    return promise.await();
  }

  private ReadableArray allAccounts() {
    RecordingPromise promise = new RecordingPromise();
    msal.allAccounts(promise);
    return (ReadableArray) promise.value;
  }

  @Test
  public void configureChecksAccountModeAndBrokerRedirect() throws Exception {
    // Without accountMode the configuration is rejected, even though every other setting is
    // present.
    assertEquals("reject config_error: accountMode is required", configure(config(null, true)).toString());

    WritableNativeMap broker = config("SINGLE", true);
    // An msauth redirect for this package must end in the app's signing hash, so a wrong path is a
    // config_error.
    broker.putString("redirectUri", "msauth://" + context.getPackageName() + "/wrong");
    assertEquals("config_error", configure(broker).code);

    // Gives the package one signing certificate, so the expected hash can be computed here the
    // same way.
    Signature signature = new Signature("0a1b2c3d4e5f");
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
      new Signature[] {signature};
    // The expected path segment is the Base64 SHA-1 digest of the certificate. It is URL-encoded
    // because Base64 may contain +, / and =.
    String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(signature.toByteArray()));
    broker.putString("redirectUri", "msauth://" + context.getPackageName() + "/" + URLEncoder.encode(hash, "utf-8"));
    assertEquals("resolve null", configure(broker).toString());
  }

  @Test
  public void providersCheckTheirSettings() {
    // Each pass leaves out exactly one required setting and fills in the others, in both account
    // modes. This ties each message to its own missing setting. Rows are compared by reference to
    // pick out the one left out.
    String[][] checks = {{"clientId", "ClientID is required"}, {"tenant", "tenant is required"},
      {"redirectUri", "redirectUri is required"}};
    for (String mode : new String[] {"SINGLE", "MULTIPLE"}) {
      for (String[] check : checks) {
        WritableNativeMap config = new WritableNativeMap();
        config.putString("accountMode", mode);
        for (String[] other : checks) {
          if (other != check) {
            config.putString(other[0], "value");
          }
        }
        assertEquals("reject config_error: " + check[1], configure(config).toString());
      }
    }
  }

  @Test
  public void callsBeforeConfigureReject() throws Exception {
    // Neither promise is awaited, since a call before configure rejects immediately.
    RecordingPromise login = new RecordingPromise();
    msal.login(login);
    RecordingPromise accounts = new RecordingPromise();
    msal.allAccounts(accounts);
    assertEquals("reject config_error: configure needed first", login.toString());
    assertEquals("config_error", assureToken("server", new WritableNativeMap()).code);
    assertEquals("config_error", accounts.code);
  }

  @Test
  public void multipleAccounts() throws Exception {
    configure(config("MULTIPLE", true));
    ReadableMap alice = login("alice");
    ReadableMap bob = login("bob");
    assertEquals("server", alice.getString("resource"));
    // In multiple-account mode each sign-in adds an account, and allAccounts lists them in sign-in
    // order.
    assertEquals(2, allAccounts().size());
    assertEquals(bob.getString("accountIdentifier"), allAccounts().getString(1));

    // With no user at the sign-in page, alice's server token still comes back, so that request
    // needs no sign-in page.
    PublicClientApplication.signInUser = null;
    assertEquals(alice.getString("accessToken"), ((ReadableMap) assureToken("server", alice).value).getString("accessToken"));
    // No graph token yet: MSAL asks for the sign-in page, where the person cancels.
    assertEquals("msal_internal_error", assureToken("graph", alice).code);
    // Once the sign-in answers, a graph token is issued carrying the configured additional scope.
    PublicClientApplication.signInUser = "alice";
    ReadableMap graph = (ReadableMap) assureToken("graph", alice).value;
    assertEquals("graph", graph.getString("resource"));
    assertEquals("User.Read", graph.getArray("scopes").getString(0));
    // A resource name outside AADResource is a config_error.
    assertEquals("config_error", assureToken("sharepoint", alice).code);

    // logout takes the credentials map and returns nothing, so its effect is checked through
    // allAccounts.
    msal.logout(bob);
    assertEquals(1, allAccounts().size());
    assertEquals(alice.getString("accountIdentifier"), allAccounts().getString(0));
    // Tokens for an account that has logged out are refused.
    assertEquals("reject msal_internal_error: user must be connected", assureToken("server", bob).toString());
  }

  @Test
  public void singleAccount() throws Exception {
    configure(config("SINGLE", true));
    ReadableMap alice = login("alice");
    ReadableMap bob = login("bob");
    // Single-account mode replaces the account on each sign-in, so only bob remains. A request
    // made with alice's credentials therefore gets bob's token.
    assertNotEquals(alice.getString("accountIdentifier"), bob.getString("accountIdentifier"));
    assertEquals(1, allAccounts().size());
    assertEquals(bob.getString("accountIdentifier"), allAccounts().getString(0));
    assertEquals(bob.getString("accessToken"), ((ReadableMap) assureToken("server", alice).value).getString("accessToken"));

    msal.logout(bob);
    // After logout there is no current account, so even the same credentials are refused.
    assertEquals("msal_internal_error", assureToken("server", bob).code);
    assertEquals(0, allAccounts().size());
  }

  @Test
  public void withoutServerApiCredentialsAreGraph() throws Exception {
    configure(config("MULTIPLE", false));
    ReadableMap alice = login("alice");
    assertEquals("graph", alice.getString("resource"));
    // Even a server request yields graph credentials when no serverAPI was configured.
    assertEquals("graph", ((ReadableMap) assureToken("server", alice).value).getString("resource"));
  }

  @Test
  public void cancelledLoginRejects() {
    configure(config("MULTIPLE", true));
    PublicClientApplication.signInUser = null;
    RecordingPromise promise = new RecordingPromise();
    msal.login(promise);
    assertEquals("reject msal_internal_error: user canceled", promise.toString());
  }

  @Test
  public void declinedScopeAtLoginRejects() {
    PublicClientApplication.signInUser = "alice";
    // A scope declined at sign-in rejects the login in both account modes.
    PublicClientApplication.declinedScope = "api://server/access";
    for (String mode : new String[] {"SINGLE", "MULTIPLE"}) {
      configure(config(mode, true));
      RecordingPromise promise = new RecordingPromise();
      msal.login(promise);
      assertEquals("reject msal_internal_error: declined scope api://server/access", promise.toString());
    }
  }
}
