package com.beltania.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST that Util.httpPost sends in the background; its answer goes to the callback.
 */
public class HttpPostObject {

    /**
     * Gets the body of the answer, or null when the request failed, with the HTTP status (-1 when
     * no answer came).
     */
    public interface HttpResponseCallback {
        void onHttpResponse(HttpPostObject post, String result, int status);
    }

    /**
     * Package-private so Util.httpPost can read them.
     */
    final String mUrl;
    final HttpResponseCallback mCallback;
    final String mTag;
    /**
     * LinkedHashMap sends fields in the order they were put; a key put twice keeps its first place
     * and its last value.
     */
    final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public HttpPostObject(String url, HttpResponseCallback callback, String tag) {
        mUrl = url;
        mCallback = callback;
        mTag = tag;
    }

    /**
     * Adds a form field; a null value is sent empty.
     */
    public void putParam(String key, String value) {
        mParams.put(key, value);
    }
}
