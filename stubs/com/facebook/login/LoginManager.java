/*
 * A successful result stores the token as the current one, and logOut clears it; unlike the
 * Facebook SDK, read and publish permissions go through unchecked, and logging out clears no
 * profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's sign-in: a sign-in opens the stand-in's FacebookActivity for a
 * result (request code 64206), which signs the local account in; the host activity passes the
 * result to its CallbackManager, which reports it to the callback registered here.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static LoginManager sInstance = null;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                AccessToken token = data == null ? null : (AccessToken) data.getSerializableExtra(FacebookActivity.EXTRA_TOKEN);
                if (resultCode == Activity.RESULT_OK && token != null) {
                    FacebookActivity.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else if (data != null && data.getStringExtra(FacebookActivity.EXTRA_ERROR) != null) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        intent.putExtra(FacebookActivity.EXTRA_PUBLISH, publish);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        FacebookActivity.setCurrentAccessToken(null);
    }
}
