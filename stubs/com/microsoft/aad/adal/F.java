// Stand-in of ADAL, the sign-in service: only what this project calls, with no network.
package com.microsoft.aad.adal;

/** Settings. */
public enum F {
    INSTANCE;

    private boolean useBroker;

    /** The broker switch. */
    public void a(boolean useBroker) {
        this.useBroker = useBroker;
    }
}
