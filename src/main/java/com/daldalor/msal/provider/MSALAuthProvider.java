/*
 * Contract the bridge module delegates to. configure must succeed before the other calls, each of
 * which settles the given promise, except logout, which reports no result.
 */
package com.daldalor.msal.provider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

public interface MSALAuthProvider {

  public void configure(ReactApplicationContext context, ReadableMap config, final Promise promise);
  public void login(ReactApplicationContext context, final Promise promise);
  public void assureToken(String resource, String accountIdentifier, final Promise promise);
  public void logout(String accountIdentifier);
  public void allAccounts(final Promise promise);
}
