package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Facebook Audience Network's settings: the test devices.
 */
public class AdSettings {
    private static final Set<String> sTestDevices = new HashSet<String>();

    /**
     * The set is never read, so test devices change nothing here, unlike the SDK.
     */
    public static synchronized void addTestDevice(String deviceIdHash) {
        sTestDevices.add(deviceIdHash);
    }
}
