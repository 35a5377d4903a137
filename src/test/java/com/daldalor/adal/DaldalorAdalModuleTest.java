/*
 * Robolectric tests of the ADAL module, driven the way React Native drives it. setUp builds a
 * context with a resumed activity, creates the module through its package and prepares a resource
 * map. The first test follows a sign-in through an interactive request, a module restart that
 * reuses persisted state, and a logout. The second test checks rejections for an unknown context
 * and a cancelled sign-in.
 */
package com.daldalor.adal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daldalor.RecordingPromise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.microsoft.aad.adal.AuthenticationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DaldalorAdalModuleTest {

    private ReactApplicationContext context;
    private Activity activity;
    private DaldalorAdalModule adal;
    private final WritableNativeMap resource = new WritableNativeMap();

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The interactive request starts its sign-in activity from this activity, which the tests
        // then inspect through shadowOf.
        context.onHostResume(activity);
        adal = start();
        resource.putString("resource", "https://graph.windows.net");
    }

    /**
     * Going through the package mimics the host. Calling it again simulates an app restart: a
     * fresh module over the same application context.
     */
    private DaldalorAdalModule start() {
        return (DaldalorAdalModule) new DaldalorAdalPackage().createNativeModules(context).get(0);
    }

    private static String createNativeContext(DaldalorAdalModule module) {
        WritableNativeMap params = new WritableNativeMap();
        params.putString("clientId", "client");
        params.putString("tenantId", "contoso.onmicrosoft.com");
        RecordingPromise promise = new RecordingPromise();
        module.createNativeContext(params, promise);
        // createNativeContext settles at once here, so the value is read without awaiting.
        return (String) promise.value;
    }

    private RecordingPromise getToken(DaldalorAdalModule module, String contextId, boolean silent) {
        RecordingPromise promise = new RecordingPromise();
        module.getToken(contextId, resource, silent, promise);
        return promise;
    }

    @Test
    public void interactiveSignInIsRestoredAfterRestartAndClearedByLogout() {
        String contextId = createNativeContext(adal);
        // Before any sign-in, a silent request has no stored user and is rejected.
        assertEquals("reject not_logged: No existing user", getToken(adal, contextId, true).toString());

        RecordingPromise interactive = getToken(adal, contextId, false);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("https://login.microsoftonline.com/contoso.onmicrosoft.com/oauth2/authorize",
                signIn.intent.getStringExtra("authority"));
        assertEquals("msauth://" + context.getPackageName(), signIn.intent.getStringExtra("redirect_uri"));
        // The interactive promise stays pending until the activity result arrives through the
        // context's listeners.
        assertEquals(false, interactive.settled);
        context.onActivityResult(activity, signIn.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(AuthenticationContext.USER_ID, "carol"));
        ReadableMap token = (ReadableMap) interactive.value;
        assertEquals("carol", token.getString("userId"));

        // The restarted module returns the same context id and finds the user saved by the first
        // sign-in. So the silent request succeeds with the same token.
        DaldalorAdalModule restarted = start();
        String restartedId = createNativeContext(restarted);
        assertEquals(contextId, restartedId);
        ReadableMap silent = (ReadableMap) getToken(restarted, restartedId, true).value;
        assertEquals(token.getString("accessToken"), silent.getString("accessToken"));
        assertEquals("carol", silent.getString("userId"));

        restarted.logout(restartedId, new RecordingPromise());
        assertEquals("not_logged", getToken(restarted, restartedId, true).code);
        // A fresh module after logout still finds no user. This shows that logout also cleared the
        // persisted entry.
        DaldalorAdalModule afterLogout = start();
        assertEquals("not_logged", getToken(afterLogout, createNativeContext(afterLogout), true).code);
    }

    @Test
    public void failedRequestsReject() {
        // An id never returned by createNativeContext is rejected. reject(Throwable) reports the
        // exception's simple class name as the code.
        assertEquals("IllegalStateException", getToken(adal, "unknown", false).code);
        RecordingPromise logout = new RecordingPromise();
        adal.logout("unknown", logout);
        assertEquals("IllegalStateException", logout.code);

        String contextId = createNativeContext(adal);
        RecordingPromise cancelled = getToken(adal, contextId, false);
        context.onActivityResult(activity, shadowOf(activity).getNextStartedActivityForResult().requestCode,
                Activity.RESULT_CANCELED, null);
        // A cancelled result rejects with a plain Exception, and no user id is stored afterwards.
        assertEquals("Exception", cancelled.code);
        assertEquals("reject not_logged: No existing user", getToken(adal, contextId, true).toString());
    }
}
