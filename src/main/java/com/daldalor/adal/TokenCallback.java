/*
 * Turns one ADAL authentication outcome into the settlement of one JavaScript promise. On success
 * it records the user id on the shared NativeAuthContext and in the module's userIds preferences,
 * keyed by the context id. It then resolves a map holding the token, its expiry and the user id.
 * On failure it rejects with the exception itself.
 */
package com.daldalor.adal;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationResult;

/**
 * Settles a getToken promise. A token's user id is kept in the context and persisted under the
 * context's id.
 */
class TokenCallback implements AuthenticationCallback<AuthenticationResult> {

    private final DaldalorAdalModule module;
    private final Promise promise;
    private final NativeAuthContext nContext;

    TokenCallback(DaldalorAdalModule module, Promise promise, NativeAuthContext nContext) {
        this.module = module;
        this.promise = promise;
        this.nContext = nContext;
    }

    @Override
    public void onSuccess(AuthenticationResult result) {
        String userId = result.getUserId();
        nContext.setUserId(userId);
        // apply writes the preferences without waiting. The key is tenant:clientId, so any context
        // built later with the same tenant and client shares this entry.
        module.userIds.edit().putString(nContext.getId(), userId).apply();

        WritableMap map = new WritableNativeMap();
        map.putString("accessToken", result.getAccessToken());
        // Milliseconds since the epoch, sent as a double because the bridge map has no long type.
        map.putDouble("expiresOn", result.getExpiresOn().getTime());
        map.putString("userId", userId);
        promise.resolve(map);
    }

    @Override
    public void onError(Exception exception) {
        promise.reject(exception);
    }
}
