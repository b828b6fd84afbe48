package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Analytics v4's install-campaign receiver: records the install referrer of a
 * com.android.vending.INSTALL_REFERRER broadcast in the analytics log (tag GAv4).
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            Log.i(GoogleAnalytics.TAG, "campaign " + referrer);
        }
    }
}
