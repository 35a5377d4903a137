package com.daldalor.adal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;

/**
 * Hands activity results to the context of the most recent token request, which completes a
 * pending interactive sign-in.
 */
class ActivityResultHandler implements ActivityEventListener {

    private final DaldalorAdalModule module;

    ActivityResultHandler(DaldalorAdalModule module) {
        this.module = module;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NativeAuthContext context = module.currentAuthContext;
        if (context != null) {
            context.getAuthenticationContext().onActivityResult(requestCode, resultCode, data);
        }
    }
}
