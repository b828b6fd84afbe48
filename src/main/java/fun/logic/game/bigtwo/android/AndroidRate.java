package fun.logic.game.bigtwo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the game once it has been installed for a week or launched ten times.
 * "Rate now" opens the store page, "No, thanks" stops asking, and "Remind me later" starts the
 * count again. Launches and the install date are kept in the app's preferences.
 */
public class AndroidRate {
    private static final String PREFERENCES = "AndroidRate";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    static final int INSTALL_DAYS = 7;
    static final int LAUNCH_TIMES = 10;

    private static SharedPreferences getPreferences(Activity activity) {
        return activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }

    /**
     * Counts a launch, and records the install date on the first one.
     */
    public static void onStart(Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        // The install date is written only on the first launch. Afterwards only "Remind me later"
        // moves it.
        if (!preferences.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // Launches keep counting after the dialog is due. Only "Remind me later" sets the count
        // back to zero.
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /**
     * Shows the rate dialog when it is due; must run on the UI thread.
     *
     * @return whether the dialog was shown
     */
    public static boolean showRateDialogIfNeeded(final Activity activity) {
        SharedPreferences preferences = getPreferences(activity);
        if (preferences.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        // If no date was recorded, now is taken. The age is then zero, so only the launch count
        // can make the dialog due.
        long installed = preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        // 24L keeps the product in long arithmetic: 7 days is 604,800,000 ms.
        boolean due = preferences.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES
                || System.currentTimeMillis() - installed >= INSTALL_DAYS * 24L * 60 * 60 * 1000;
        if (!due) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rta_dialog_title)
                .setMessage(R.string.rta_dialog_message)
                .setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The opt-out is saved before the store opens, so the dialog is never
                        // shown again even if the store page does not open.
                        optOut(activity);
                        try {
                            // market: needs a store app. Without one, ActivityNotFoundException
                            // sends the player to the web page.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        }
                    }
                })
                .setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        optOut(activity);
                    }
                })
                .setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both counters start over, so the next ask needs another week or ten more
                        // launches.
                        getPreferences(activity).edit()
                                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                                .putInt(KEY_LAUNCH_TIMES, 0)
                                .apply();
                    }
                })
                .show();
        return true;
    }

    private static void optOut(Activity activity) {
        getPreferences(activity).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }
}
