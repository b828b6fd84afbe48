package com.beltania.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the game from a Facebook app link: the link goes on, as the intent's data, to the app's
 * launch activity.
 */
public class IGFBDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the package has no launcher activity; then the link is dropped.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.setData(getIntent().getData());
            startActivity(launch);
        }
        // Finishes in every case, so this activity never stays on screen.
        finish();
    }
}
