package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' interstitial: there is no ad network, so every load fails with
 * "no fill" (reported on the main thread) and no ad is ever loaded or shown.
 */
public class InterstitialAd {
    private String mAdUnitId = null;
    private AdListener mListener = null;

    public InterstitialAd(Context context) {
    }

    /**
     * Can be set again, unlike the SDK, which throws IllegalStateException on a second set.
     */
    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener listener = mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
