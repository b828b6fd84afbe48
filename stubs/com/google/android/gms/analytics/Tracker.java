package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Analytics v4's tracker: keeps the fields set on it, adds them to each hit,
 * and delivers the hit to the Android log (tag GAv4) as "hit {...}" with its parameters sorted by
 * name.
 */
public class Tracker {
    private final Map<String, String> mFields = new HashMap<String, String>();
    private boolean mAdvertisingIdCollection = false;
    private boolean mExceptionReporting = false;
    private boolean mAutoActivityTracking = false;

    Tracker(String trackingId) {
        if (trackingId != null) {
            mFields.put("&tid", trackingId);
        }
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    /**
     * Only stored here, unlike Google Analytics, which then reports uncaught exceptions as hits.
     */
    public void enableExceptionReporting(boolean enabled) {
        mExceptionReporting = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /**
     * Sets a field that every later hit carries; a null value removes it.
     */
    public void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(mFields);
        sent.putAll(hit);
        Log.i(GoogleAnalytics.TAG, "hit " + sent);
    }
}
