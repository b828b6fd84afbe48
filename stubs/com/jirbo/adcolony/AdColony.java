package com.jirbo.adcolony;

import android.app.Activity;

/**
 * Stand-in for the AdColony SDK: remembers its configuration; it serves no ads.
 */
public class AdColony {
    private static String sAppId = null;
    private static String[] sZoneIds = new String[0];

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sAppId = appId;
        sZoneIds = zoneIds;
    }
}
