package com.beltania.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.beltania.common.app.StaticHolder;
import com.beltania.common.util.Res;

/**
 * The SDK's settings for this game, read from the app's string resources (_SDK_FBAPPID_,
 * _SDK_GAMEID_, _SDK_TOPUP_URL_) and its package.
 */
public class Properties {
    /**
     * The name of this build's APK; "Default" is the store build.
     */
    private static final String OTHER_APK = "Default";

    public static String getFacebookAppID() {
        // Uses the field Res filled when first loaded; null when the app defines no _SDK_FBAPPID_.
        return Res.getString(Res._SDK_FBAPPID_);
    }

    public static String getGameID() {
        // Looked up by name on each call; null when the app defines no _SDK_GAMEID_.
        return Res.getString("_SDK_GAMEID_");
    }

    /**
     * @return the version code of the app, or 0 when the package is unknown
     */
    public static int getAppVersion() {
        Context context = StaticHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The address of the SDK server's settings for this game (versions, splash, switches).
     */
    public static String getAPITopupSwitchURL() {
        // Null when the app defines no _SDK_TOPUP_URL_, so callers must check before building a
        // request.
        return Res.getString("_SDK_TOPUP_URL_");
    }

    public static String getOtherApk() {
        // Always "Default" here; nothing in this class changes it.
        return OTHER_APK;
    }
}
