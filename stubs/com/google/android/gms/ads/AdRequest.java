/*
 * The Google Mobile Ads builder also takes keywords, birthday, gender and location; this stub
 * records none of them.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Mobile Ads' ad request: the test devices and mediation extras it names.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    final List<String> mTestDevices;
    final Map<Class<?>, Bundle> mNetworkExtras;

    private AdRequest(Builder builder) {
        mTestDevices = new ArrayList<String>(builder.mTestDevices);
        mNetworkExtras = new HashMap<Class<?>, Bundle>(builder.mNetworkExtras);
    }

    public static class Builder {
        private final List<String> mTestDevices = new ArrayList<String>();
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<Class<?>, Bundle>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
