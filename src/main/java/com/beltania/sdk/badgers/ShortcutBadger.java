package com.beltania.sdk.badgers;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the number on the app's launcher icon, through the badge broadcast that launchers listen
 * to.
 */
public class ShortcutBadger {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Context mContext;

    private ShortcutBadger(Context context) {
        mContext = context;
    }

    public static ShortcutBadger with(Context context) {
        return new ShortcutBadger(context);
    }

    /**
     * Shows the count on the icon of the launch activity; 0 removes it.
     */
    public void count(int badgeCount) {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        // Without a launch activity there is no icon to badge, so nothing is sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", mContext.getPackageName());
        // The launcher finds the icon by the package and the class of the launch activity.
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        // Only a broadcast; a launcher that does not listen for it shows nothing, and no error
        // comes back.
        mContext.sendBroadcast(intent);
    }
}
