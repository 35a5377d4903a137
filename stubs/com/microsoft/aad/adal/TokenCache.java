// Stand-in of ADAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.aad.adal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/** Tokens by user and resource, kept in the app's SharedPreferences. */
public class TokenCache {
    private final SharedPreferences tokens;

    TokenCache(Context context) {
        tokens = context.getSharedPreferences("adalTokenCache", Context.MODE_PRIVATE);
    }

    /** The unexpired token of that user for that resource, or null. */
    AuthenticationResult get(String userId, String resource) {
        String key = userId + " " + resource;
        long expiresOn = tokens.getLong(key + " expiresOn", 0);
        if (expiresOn <= System.currentTimeMillis()) {
            return null;
        }
        return new AuthenticationResult(tokens.getString(key, null), new Date(expiresOn), userId);
    }

    void put(String resource, AuthenticationResult result) {
        String key = result.getUserId() + " " + resource;
        tokens.edit().putString(key, result.getAccessToken())
                .putLong(key + " expiresOn", result.getExpiresOn().getTime()).apply();
    }

    public void removeAll() {
        tokens.edit().clear().apply();
    }
}
