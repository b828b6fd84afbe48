package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad listener.
 */
public abstract class AbstractAdListener {
    public void onError(Ad ad, AdError error) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
