package com.facebook;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's access token: the signed-in account, the permissions granted
 * and declined, and an expiry; the current token is held for the process.
 */
public class AccessToken implements Serializable {
    private static final long VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken sCurrent = null;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final Set<String> mDeclinedPermissions;
    private final long mExpires;

    AccessToken(String token, String userId, Set<String> permissions, Set<String> declinedPermissions, long expires) {
        mToken = token;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        mDeclinedPermissions = Collections.unmodifiableSet(new HashSet<String>(declinedPermissions));
        mExpires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    /**
     * Extends the current token, as the sign-in service does for a token still in use.
     */
    public static synchronized void refreshCurrentAccessTokenAsync() {
        // Extends locally at once, unlike the Facebook SDK, which asks its server and updates the
        // token later.
        if (sCurrent != null && !sCurrent.isExpired()) {
            sCurrent = new AccessToken(sCurrent.mToken, sCurrent.mUserId, sCurrent.mPermissions, sCurrent.mDeclinedPermissions,
                    System.currentTimeMillis() + VALIDITY_MS);
        }
    }

    static long newExpiry() {
        return System.currentTimeMillis() + VALIDITY_MS;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public Set<String> getDeclinedPermissions() {
        return mDeclinedPermissions;
    }

    public String getToken() {
        return mToken;
    }

    String getUserId() {
        return mUserId;
    }
}
