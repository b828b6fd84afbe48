/*
 * Every call writes one line to the Android log and returns; unlike the Facebook SDK, nothing is
 * batched or flushed, and activating the app starts no session.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Facebook SDK's app events: there is no Facebook server, so each event is
 * delivered to the Android log under the tag {@link #TAG}.
 */
public class AppEventsLogger {
    public static final String TAG = "AppEvents";
    private final String mApplicationId;

    private AppEventsLogger(String applicationId) {
        mApplicationId = applicationId;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activate " + context.getPackageName());
    }

    public static void activateApp(Context context, String applicationId) {
        Log.i(TAG, "activate " + context.getPackageName() + " app " + applicationId);
    }

    public static void deactivateApp(Context context) {
        Log.i(TAG, "deactivate " + context.getPackageName());
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "event " + eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event " + eventName + " " + valueToSum + " " + parameters);
    }
}
