package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's sign-in screen: signs in the one local account at once, granting
 * the permissions asked for (added to those the current token holds), and finishes with the new
 * token as its result.
 */
public class FacebookActivity extends Activity {
    public static final String ACCOUNT_ID = "100001";
    public static final String ACCOUNT_NAME = "Android Player";
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_PUBLISH = "com.facebook.publish";
    public static final String EXTRA_TOKEN = "com.facebook.token";
    public static final String EXTRA_ERROR = "com.facebook.error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        Set<String> granted = new HashSet<String>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.isExpired()) {
            granted.addAll(current.getPermissions());
        }
        granted.add("public_profile");
        if (asked != null) {
            granted.addAll(asked);
        }
        // Declines nothing and never cancels or fails, unlike Facebook's real sign-in, where the
        // user may decline or back out.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), ACCOUNT_ID, granted, new HashSet<String>(),
                AccessToken.newExpiry());
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        finish();
    }

    /**
     * Sets or, with null, clears the token of the signed-in account.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken.setCurrentAccessToken(token);
    }
}
