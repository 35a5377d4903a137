package com.daldalor.adal;

import com.microsoft.aad.adal.AuthenticationContext;

/**
 * An authentication context with the ids of the app that uses it. The id is made from the tenant and
 * the client, so a context made again for the same app finds the user id persisted under it.
 */
class NativeAuthContext {

    private final AuthenticationContext authContext;
    private final String id;
    private final String clientId;
    private final String redirectUri;
    private String userId;

    NativeAuthContext(AuthenticationContext authContext, String tenantId, String clientId, String redirectUri) {
        this.authContext = authContext;
        this.id = tenantId + ":" + clientId;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    String getId() {
        return id;
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    AuthenticationContext getAuthenticationContext() {
        return authContext;
    }

    String getClientId() {
        return clientId;
    }

    String getRedirectUri() {
        return redirectUri;
    }
}
