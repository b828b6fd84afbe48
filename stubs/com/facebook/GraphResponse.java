package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's graph response: a JSON object or an error.
 */
public class GraphResponse {
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }
}
