/*
 * Bundles the outcome of one token request and converts it into the map that JavaScript receives.
 * toJSObject copies each field and turns the expiry into epoch milliseconds. It also turns the
 * scopes into a string array.
 */
package com.daldalor.msal;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.Date;

/**
 * A token for one account and resource, as handed to JavaScript.
 */
public class AADCredentials {

  private final String accountIdentifier;
  private final String accessToken;
  private final Date expiresOn;
  private final String[] scopes;
  private final AADResource resource;

  public AADCredentials(String accountIdentifier, String accessToken, Date expiresOn, String[] scopes, AADResource resource) {
    this.accountIdentifier = accountIdentifier;
    this.accessToken = accessToken;
    this.expiresOn = expiresOn;
    this.scopes = scopes;
    this.resource = resource;
  }

  public WritableMap toJSObject() {
    WritableMap map = new WritableNativeMap();
    // JavaScript hands accountIdentifier back to assureToken and logout.
    map.putString("accountIdentifier", accountIdentifier);
    map.putString("accessToken", accessToken);
    // Both expiresOn and scopes must be non-null, because the conversion dereferences both. A
    // double is used because the bridge map has no long.
    map.putDouble("expiresOn", expiresOn.getTime());
    WritableArray array = new WritableNativeArray();
    for (String scope : scopes) {
      array.pushString(scope);
    }
    map.putArray("scopes", array);
    // The enum constant's name, graph or server, which is the same string assureToken accepts.
    map.putString("resource", resource.name());
    return map;
  }
}
