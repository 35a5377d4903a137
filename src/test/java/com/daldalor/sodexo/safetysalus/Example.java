/*
 * A runnable walk-through that prints each module's answers. It collects every module from the
 * three packages by name and reads the config constants. It then runs MSAL: configure, two
 * multiple-account sign-ins, an account listing, server and graph tokens, and a logout. Finally it
 * runs ADAL: a context, a silent request, an interactive sign-in completed by an activity result
 * handed in directly, a second silent request and a logout. Each promise-based call goes through
 * print.
 */
package com.daldalor.sodexo.safetysalus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daldalor.RecordingPromise;
import com.daldalor.adal.DaldalorAdalModule;
import com.daldalor.adal.DaldalorAdalPackage;
import com.daldalor.msal.MSALModule;
import com.daldalor.msal.MSALPackage;
import com.daldalor.sodexo.safetysalus.config.ConfigModule;
import com.daldalor.sodexo.safetysalus.config.ConfigPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.identity.client.PublicClientApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The start: does React Native's part, then calls each job as the app's JavaScript would.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() throws InterruptedException {
    // React Native: the context, the app's activity in front, the modules from the packages.
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    context.onHostResume(activity);
    Map<String, NativeModule> modules = new HashMap<>();
    for (ReactPackage reactPackage : new ReactPackage[] {new MSALPackage(), new ConfigPackage(), new DaldalorAdalPackage()}) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        // The map is keyed by getName, so the lookups below depend on each module's reported name.
        modules.put(module.getName(), module);
      }
    }

    ConfigModule config = (ConfigModule) modules.get("ConfigModule");
    // getConstants is synchronous and returns a plain map, so it is printed directly rather than
    // through a promise.
    System.out.println("ConfigModule.getConstants -> resolve " + config.getConstants());

    MSALModule msal = (MSALModule) modules.get("MSALModule");
    WritableNativeMap msalConfig = new WritableNativeMap();
    msalConfig.putString("clientId", "6f1c7d2e-client");
    msalConfig.putString("tenant", "contoso.onmicrosoft.com");
    msalConfig.putString("redirectUri", "msal6f1c7d2e://auth");
    msalConfig.putString("accountMode", "MULTIPLE");
    // With serverAPI set, sign-ins return server credentials; without it they would be graph ones.
    msalConfig.putString("serverAPI", "api://safetysalus/access");
    WritableNativeArray scopes = new WritableNativeArray();
    scopes.pushString("User.Read");
    msalConfig.putArray("additionalScopes", scopes);
    print("MSALModule.configure", promise -> msal.configure(msalConfig, promise));

    // The person at the sign-in page types a user name.
    PublicClientApplication.signInUser = "alice@contoso.com";
    // MULTIPLE mode keeps both alice and bob, so the listing below shows two accounts.
    ReadableMap alice = (ReadableMap) print("MSALModule.login", msal::login).value;
    PublicClientApplication.signInUser = "bob@contoso.com";
    ReadableMap bob = (ReadableMap) print("MSALModule.login", msal::login).value;
    print("MSALModule.allAccounts", msal::allAccounts);
    // Set again so the graph request, which may need the sign-in page, gets an answer instead of a
    // cancel.
    PublicClientApplication.signInUser = "alice@contoso.com";
    print("MSALModule.assureToken server", promise -> msal.assureToken("server", alice, promise));
    print("MSALModule.assureToken graph", promise -> msal.assureToken("graph", alice, promise));
    // logout here is not promise-based, so its return is printed by hand.
    msal.logout(bob);
    System.out.println("MSALModule.logout -> returned");
    print("MSALModule.allAccounts", msal::allAccounts);

    DaldalorAdalModule adal = (DaldalorAdalModule) modules.get("DaldalorAdalModule");
    WritableNativeMap adalParams = new WritableNativeMap();
    adalParams.putString("clientId", "2b8e0f4a-client");
    adalParams.putString("tenantId", "contoso.onmicrosoft.com");
    String contextId = (String) print("DaldalorAdalModule.createNativeContext",
        promise -> adal.createNativeContext(adalParams, promise)).value;
    WritableNativeMap resource = new WritableNativeMap();
    resource.putString("resource", "https://graph.windows.net");
    // No user has signed in for this context yet, so this request prints a not_logged rejection.
    print("DaldalorAdalModule.getToken silent", promise -> adal.getToken(contextId, resource, true, promise));
    RecordingPromise interactive = new RecordingPromise();
    // Not printed yet, because this promise stays pending until the activity result below.
    adal.getToken(contextId, resource, false, interactive);
    // The sign-in page answers, and the host hands its result on.
    int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
    context.onActivityResult(activity, requestCode, Activity.RESULT_OK, new Intent().putExtra(AuthenticationContext.USER_ID, "carol@contoso.com"));
    System.out.println("DaldalorAdalModule.getToken interactive -> " + interactive);
    // This now succeeds with carol's token, found through the user id stored by the interactive
    // request.
    print("DaldalorAdalModule.getToken silent", promise -> adal.getToken(contextId, resource, true, promise));
    print("DaldalorAdalModule.logout", promise -> adal.logout(contextId, promise));
  }

  private static RecordingPromise print(String call, java.util.function.Consumer<RecordingPromise> method)
      throws InterruptedException {
    RecordingPromise promise = new RecordingPromise();
    method.accept(promise);
    // Calls that already settled return at once. Others are waited for up to five seconds, and a
    // timeout prints pending.
    promise.await();
    System.out.println(call + " -> " + promise);
    return promise;
  }
}
