package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stand-in for Google Analytics v4 (Play services): there is no analytics server, so every hit a
 * tracker sends is delivered to the Android log under the tag {@link #TAG}.
 */
public class GoogleAnalytics {
    public static final String TAG = "GAv4";
    private static GoogleAnalytics sInstance = null;
    private final Logger mLogger = new Logger();
    private Context mContext = null;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /**
     * Builds a tracker from a tracker configuration file (res/xml) whose string ga_trackingId gives
     * the property, and whose booleans ga_autoActivityTracking and ga_reportUncaughtExceptions turn
     * those features on.
     */
    public Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker(null);
        XmlResourceParser parser = mContext.getResources().getXml(configResId);
        try {
            String type = null;
            String name = null;
            // Other settings the SDK reads from such a file, such as ga_sessionTimeout or
            // ga_sampleFrequency, are ignored here.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    type = parser.getName();
                    name = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.TEXT && name != null) {
                    String value = parser.getText().trim();
                    if ("string".equals(type) && "ga_trackingId".equals(name)) {
                        tracker.set("&tid", value);
                    } else if ("bool".equals(type) && "ga_autoActivityTracking".equals(name)) {
                        tracker.enableAutoActivityTracking(Boolean.parseBoolean(value));
                    } else if ("bool".equals(type) && "ga_reportUncaughtExceptions".equals(name)) {
                        tracker.enableExceptionReporting(Boolean.parseBoolean(value));
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    name = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read tracker configuration " + configResId, e);
        } finally {
            parser.close();
        }
        return tracker;
    }

    public Logger getLogger() {
        return mLogger;
    }
}
