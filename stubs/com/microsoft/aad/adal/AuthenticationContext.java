// Stand-in of ADAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

/**
 * The authentication context. Interactive requests start a sign-in page; its answer, handed back
 * through onActivityResult, holds the signed-in user's id in the USER_ID extra.
 */
public class AuthenticationContext {

    public static final String USER_ID = "user_id";
    private static final int REQUEST_CODE = 1001;
    private static final long HOUR = 3600_000L;

    private final Context context;
    private final String authority;
    private final TokenCache cache;
    private String pendingResource;
    private AuthenticationCallback<AuthenticationResult> pendingCallback;

    /**
     * The validateAuthority flag is ignored here, whereas ADAL uses it to decide whether to check
     * the authority.
     */
    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        this.context = context;
        this.authority = authority;
        this.cache = new TokenCache(context);
    }

    public String getRedirectUriForBroker() {
        return "msauth://" + context.getPackageName();
    }

    public TokenCache getCache() {
        return cache;
    }

    /** Silent: the cached token of that user for that resource. */
    public void acquireTokenSilentAsync(String resource, String clientId, String userId,
                                        AuthenticationCallback<AuthenticationResult> callback) {
        // Only the local cache is read and clientId is ignored; ADAL would also try a refresh
        // token over the network before failing.
        AuthenticationResult result = cache.get(userId, resource);
        if (result == null) {
            callback.onError(new Exception("no token of " + userId + " for " + resource));
        } else {
            callback.onSuccess(result);
        }
    }

    /** Interactive: starts the sign-in page on the activity. */
    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri, String loginHint,
                             PromptBehavior prompt, String extraQueryParameters,
                             AuthenticationCallback<AuthenticationResult> callback) {
        if (activity == null) {
            callback.onError(new Exception("an activity is required"));
            return;
        }
        pendingResource = resource;
        pendingCallback = callback;
        Intent intent = new Intent("adal.SIGN_IN")
                .putExtra("authority", authority)
                .putExtra("resource", resource)
                .putExtra("client_id", clientId)
                .putExtra("redirect_uri", redirectUri)
                .putExtra("login_hint", loginHint);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The sign-in page's answer. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        AuthenticationCallback<AuthenticationResult> callback = pendingCallback;
        pendingCallback = null;
        String userId = data == null ? null : data.getStringExtra(USER_ID);
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.onError(new Exception("sign-in failed"));
            return;
        }
        long now = System.currentTimeMillis();
        // The token is computed locally with a fixed one-hour life, where ADAL takes both from the
        // service's reply.
        String token = UUID.nameUUIDFromBytes((userId + " " + pendingResource + " " + now)
                .getBytes(StandardCharsets.UTF_8)).toString();
        AuthenticationResult result = new AuthenticationResult(token, new Date(now + HOUR), userId);
        cache.put(pendingResource, result);
        callback.onSuccess(result);
    }
}
