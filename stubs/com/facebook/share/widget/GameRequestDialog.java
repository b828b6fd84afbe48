/*
 * Unlike the Facebook SDK, the callback manager is ignored and the callback is called directly
 * rather than through the host activity's onActivityResult, and show does nothing when no callback
 * is registered.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's game request dialog: a request from the signed-in account is
 * sent at once to the recipients the content names, and gets a new request id; without a signed-in
 * account it fails. The answer comes on the main thread.
 */
public class GameRequestDialog {
    private static int sRequestCount = 0;
    private FacebookCallback<Result> mCallback = null;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        mCallback = callback;
    }

    public void show(GameRequestContent content) {
        final FacebookCallback<Result> callback = mCallback;
        if (callback == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        final Result result;
        if (token == null || token.isExpired()) {
            result = null;
        } else {
            List<String> recipients = new ArrayList<String>();
            if (content.getTo() != null && !content.getTo().isEmpty()) {
                recipients.addAll(Arrays.asList(content.getTo().split(",")));
            }
            synchronized (GameRequestDialog.class) {
                sRequestCount++;
                result = new Result(Integer.toString(sRequestCount), recipients);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.onError(new FacebookException("No signed-in account to send the request"));
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    public static class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }
}
