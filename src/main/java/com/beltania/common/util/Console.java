package com.beltania.common.util;

import android.util.Log;

/**
 * The SDK's log: every message goes to the Android log under one tag.
 */
public class Console {
    public static final String TAG = "beltania";

    /**
     * Logs a debug message; any value is written as its string form.
     */
    public static void d(Object message) {
        // String.valueOf writes "null" for a null message instead of throwing.
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Only strings are taken here, but a null one is still logged as "null".
     */
    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
