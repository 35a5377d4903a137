// Stand-in of ADAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.aad.adal;

public enum AuthenticationSettings {
    INSTANCE;

    private boolean useBroker;

    public void setUseBroker(boolean useBroker) {
        this.useBroker = useBroker;
    }
}
