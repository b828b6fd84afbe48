package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's app invite dialog: app invites need the Facebook app, which this
 * device lacks, so the dialog can never be shown.
 */
public class AppInviteDialog {

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return false;
    }

    /**
     * The callback is dropped, where the SDK would report the invite result to it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    public void show(AppInviteContent content) {
    }

    public static class Result {
    }
}
