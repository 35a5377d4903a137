/*
 * Exposes MSAL sign-in to React Native JavaScript. configure checks a broker redirect URI, then
 * picks a single- or multiple-account provider, and every later call delegates to that provider.
 * The provider field is the only shared state, so configure must run first. Until it has, login,
 * assureToken and allAccounts reject with config_error, and logout only logs and returns. Each
 * configure call replaces the provider with a new one.
 */
package com.daldalor.msal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.daldalor.msal.provider.MSALAuthProvider;
import com.daldalor.msal.provider.MSALMultipleAuthProvider;
import com.daldalor.msal.provider.MSALSingleAuthProvider;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MSALModule extends ReactContextBaseJavaModule {

  private static final String TAG = "MSALModule";

  /**
   * The returned simple class name, MSALModule, is the name JavaScript uses to find this module.
   */
  @Override
  public String getName() {
    return MSALModule.class.getSimpleName();
  }

  private final static String ERROR_CONFIG = "config_error";

  /**
   * Set as soon as configure passes its accountMode check, even if the provider's own configure
   * later rejects; that provider then rejects its calls with provider is required.
   */
  private MSALAuthProvider provider;

  public MSALModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void configure(ReadableMap config, final Promise promise) {
    // next_url stays empty unless a signature hash is computed, so any failure below makes the
    // final comparison reject.
    String next_url = "", url, full_url = "";
    if (config.hasKey("redirectUri")) {
      url = config.getString("redirectUri");
      String packageName = this.getReactApplicationContext().getPackageName();
      if (url.startsWith("msauth://")) {
        try {
          PackageInfo info = this.getReactApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
          // With several signatures each pass overwrites both URLs, so only the last signature's
          // hash is compared.
          for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            String signatureHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
            // Base64.DEFAULT adds line breaks, and those would never match a URI.
            signatureHash = signatureHash.replace("\n", "");
            // next_url is what the given redirectUri must equal exactly; full_url carries the raw
            // hash and is only shown in the rejection message.
            next_url = "msauth://" + this.getReactApplicationContext().getPackageName() + "/" + URLEncoder.encode(signatureHash, "utf-8");
            full_url = "msauth://" + this.getReactApplicationContext().getPackageName() + "/" + signatureHash;
          }
        } catch (PackageManager.NameNotFoundException e) {
          Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
          Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
          Log.e("exception", e.toString());
        }
        // For example, a hash containing + or / is percent-encoded in next_url, so a redirectUri
        // carrying the raw hash fails here.
        if (!next_url.equals(url)) {
          promise.reject(ERROR_CONFIG, "require next url to use broker : " + full_url);
          return;
        }
      }
    }
    if (!config.hasKey("accountMode")) {
      promise.reject(ERROR_CONFIG, "accountMode is required");
      return;
    }
    // Any accountMode other than exactly SINGLE, including a misspelled value, selects the
    // multiple-account provider.
    if (config.getString("accountMode").equals("SINGLE")) {
      provider = new MSALSingleAuthProvider();
    } else {
      provider = new MSALMultipleAuthProvider();
    }
    provider.configure(this.getReactApplicationContext(), config, promise);
  }

  @ReactMethod
  public void login(final Promise promise) {
    if (provider == null) {
      promise.reject(ERROR_CONFIG, "configure needed first");
      return;
    }
    provider.login(this.getReactApplicationContext(), promise);
  }

  @ReactMethod
  public void assureToken(String resource, ReadableMap creds, final Promise promise) {
    if (provider == null) {
      promise.reject(ERROR_CONFIG, "configure needed first");
      return;
    }
    // The identifier is required here even though the single-account provider ignores it.
    if (!creds.hasKey("accountIdentifier")) {
      promise.reject(ERROR_CONFIG, "Invalid credentials");
      return;
    }
    provider.assureToken(resource, creds.getString("accountIdentifier"), promise);
  }

  /**
   * Takes no promise, so JavaScript gets no result; failures are only logged.
   */
  @ReactMethod
  public void logout(ReadableMap creds) {
    if (provider == null) {
      Log.e(TAG, "trying to logout without config, cancelling");
      return;
    }
    if (creds == null || !creds.hasKey("accountIdentifier")) {
      Log.e(TAG, "trying to logout without accountIdentifier, cancelling");
      return;
    }
    provider.logout(creds.getString("accountIdentifier"));
  }

  @ReactMethod
  public void allAccounts(final Promise promise) {
    if (provider == null) {
      promise.reject(ERROR_CONFIG, "configure needed first");
      return;
    }
    provider.allAccounts(promise);
  }

}
