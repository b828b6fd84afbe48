/*
 * Answers "me", the friend lists and feed posts from the local token alone, unlike the Facebook
 * SDK, which asks the Graph API over the network.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph requests, answered for the signed-in local account: "me"
 * gives its id and name, its friend lists are empty (no other account exists), and a post to its
 * feed needs publish_actions and gets a new post id. The answer comes on the main thread.
 */
public class GraphRequest {
    private static int sPostCount = 0;

    private final AccessToken mToken;
    private final String mPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private final Callback mCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        mToken = token;
        mPath = path;
        mParameters = parameters;
        mMethod = method == null ? HttpMethod.GET : method;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(token, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONArray data = response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data");
                callback.onCompleted(data, response);
            }
        });
    }

    public void executeAsync() {
        // Unlike the Facebook SDK, the request runs on the calling thread; only the callback is
        // posted to the main looper.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (mToken == null || mToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used to query information about the current user."));
        }
        String path = mPath.startsWith("/") ? mPath.substring(1) : mPath;
        try {
            if (mMethod == HttpMethod.GET && path.equals("me")) {
                return new GraphResponse(new JSONObject().put("id", mToken.getUserId()).put("name", FacebookActivity.ACCOUNT_NAME), null);
            }
            if (mMethod == HttpMethod.GET && (path.equals("me/friends") || path.equals("me/invitable_friends"))) {
                if (!mToken.getPermissions().contains("user_friends")) {
                    return new GraphResponse(null, new FacebookRequestError("Requires user_friends permission"));
                }
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
            if (mMethod == HttpMethod.POST && path.equals("me/feed")) {
                if (!mToken.getPermissions().contains("publish_actions")) {
                    return new GraphResponse(null, new FacebookRequestError("Requires publish_actions permission"));
                }
                synchronized (GraphRequest.class) {
                    // Post ids come from a counter in this process, not from Facebook's servers.
                    sPostCount++;
                    return new GraphResponse(new JSONObject().put("id", mToken.getUserId() + "_" + sPostCount), null);
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unknown path components: /" + path));
    }
}
