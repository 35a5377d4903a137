// Stand-in of ADAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.aad.adal;

import java.util.Date;

public class AuthenticationResult {
    private final String accessToken;
    private final Date expiresOn;
    private final String userId;

    AuthenticationResult(String accessToken, Date expiresOn, String userId) {
        this.accessToken = accessToken;
        this.expiresOn = expiresOn;
        this.userId = userId;
    }

    public String getAccessToken() { return accessToken; }
    public Date getExpiresOn() { return expiresOn; }
    public String getUserId() { return userId; }
}
