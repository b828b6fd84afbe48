package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (com.facebook.*): sign-in, graph requests, app events, dialogs and
 * ads are answered on this device for one local account, with no Facebook server. This class keeps
 * the application context and the app id.
 */
public class FacebookSdk {
    private static Context sContext = null;
    private static String sApplicationId = null;

    public static synchronized void sdkInitialize(Context context) {
        // Only the context is kept, unlike the SDK, which also reads the app id from the manifest.
        sContext = context.getApplicationContext();
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }
}
