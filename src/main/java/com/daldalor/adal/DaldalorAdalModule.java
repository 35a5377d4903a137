/*
 * Bridges Azure AD sign-in through the ADAL library to React Native JavaScript.
 * createNativeContext builds an AuthenticationContext, wraps it in a NativeAuthContext stored
 * under that wrapper's id, and resolves with the id. logout and getToken look the wrapper up by
 * that id and reject when it is absent. The signed-in user id of each context is kept in private
 * SharedPreferences so it survives restarts. getToken records the requesting context in
 * currentAuthContext before acquisition starts, and the activity listener registered in the
 * constructor is given this module.
 */
package com.daldalor.adal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.microsoft.aad.adal.PromptBehavior;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaldalorAdalModule extends ReactContextBaseJavaModule {

    private static final String CLASS = "DaldalorAdalModule";
    private static final String TAG = CLASS;

    /**
     * Maps a context id to its user id; read when a context is created and removed on logout.
     */
    final SharedPreferences userIds;
    private final Map<String, NativeAuthContext> nativeContexts = new ConcurrentHashMap<>();
    private final ActivityEventListener activityResult = new ActivityResultHandler(this);
    /**
     * Overwritten by every token request, so it holds the most recently started request's context.
     */
    NativeAuthContext currentAuthContext;

    public DaldalorAdalModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Turns off the broker so ADAL uses its own sign-in flow.
        AuthenticationSettings.INSTANCE.setUseBroker(false);
        reactContext.addActivityEventListener(activityResult);
        this.userIds = reactContext.getSharedPreferences("adalUserIds", Context.MODE_PRIVATE);
    }

    @Override
    public String getName() {
        return CLASS;
    }

    @ReactMethod
    public void createNativeContext(ReadableMap params, Promise promise) {

        final String clientId = params.getString("clientId");
        final String tenantId = params.getString("tenantId");
        String authority = params.hasKey("authority") ? params.getString("authority") : null;

        if (authority == null) {
            authority = "https://login.microsoftonline.com/" + tenantId + "/oauth2/authorize";
        }

        // The false argument disables ADAL's authority validation, so custom authority URLs are
        // accepted as given.
        AuthenticationContext context = new AuthenticationContext(getReactApplicationContext(), authority, false);

        String redirectUri = params.hasKey("redirectUri") ? params.getString("redirectUri") : null;

        // fall back to the broker redirect uri
        if (redirectUri == null || "".equals(redirectUri) || "auto".equals(redirectUri)) {
            redirectUri = context.getRedirectUriForBroker();
        }

        Log.i(TAG, "Used redirect uri for broker : '" + redirectUri + "'");

        NativeAuthContext nContext = new NativeAuthContext(context, tenantId, clientId, redirectUri);

        // Restoring the user id lets a silent getToken work right after an app restart without a
        // new sign-in.
        nContext.setUserId(userIds.getString(nContext.getId(), null)); // restore the persisted user id

        // A context with an id already present replaces the earlier one.
        nativeContexts.put(nContext.getId(), nContext);

        promise.resolve(nContext.getId());

    }


    @ReactMethod
    public void logout(String contextId, Promise promise) {
        NativeAuthContext nativeContext = nativeContexts.get(contextId);
        if (nativeContext == null) {
            promise.reject(new IllegalStateException("No context found for id=" + contextId));
            return;
        }

        String userId = nativeContext.getUserId();

        // With no user signed in, logout only resolves.
        if (userId != null) {
            // removeAll clears every cached token of this AuthenticationContext, not only this
            // user's.
            nativeContext.getAuthenticationContext().getCache().removeAll();
            nativeContext.setUserId(null);
            userIds.edit().remove(nativeContext.getId()).apply();
        }

        promise.resolve(null);
    }

    @ReactMethod
    public void getToken(final String contextId, ReadableMap params, boolean silent, Promise promise) {
        NativeAuthContext nContext = this.nativeContexts.get(contextId);
        if (nContext == null) {
            promise.reject(new IllegalStateException("No context found for id=" + contextId));
            return;
        }

        final String resource = params.getString("resource");
        final TokenCallback tokenCallback = new TokenCallback(this, promise, nContext);

        if (silent) {
            final String userId = nContext.getUserId();

            // Silent mode never prompts: without a known user it rejects with code "not_logged" so
            // the caller can fall back to interactive sign-in.
            if (userId == null) {
                promise.reject("not_logged", "No existing user");
            } else {
                currentAuthContext = nContext;
                nContext.getAuthenticationContext().acquireTokenSilentAsync(resource, nContext.getClientId(), userId, tokenCallback);
            }
        } else {
            currentAuthContext = nContext;
            // PromptBehavior.Auto shows the sign-in UI only when ADAL cannot satisfy the request
            // from its cache.
            nContext.getAuthenticationContext().acquireToken(getCurrentActivity(),
                    resource, nContext.getClientId(), nContext.getRedirectUri(), null, PromptBehavior.Auto, null, tokenCallback);
        }

    }
}
