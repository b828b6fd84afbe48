package com.jirbo.adcolony;

import android.os.Bundle;

/**
 * Stand-in for AdColony's mediation extras builder: no options are set, so the bundle is empty.
 */
public class AdColonyBundleBuilder {
    public static Bundle build() {
        return new Bundle();
    }
}
