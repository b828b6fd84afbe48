/*
 * Shows a system notification when a broadcast's id is still listed in a map serialized to a file
 * in the game's working directory, then deletes that id from the map. onReceive sets the
 * directory, loads the map through readNotification, checks the id, builds and posts the
 * notification, and finally calls removeNotificationLog whichever branch ran. The map lives in a
 * field that each onReceive reloads from the file.
 */
package fun.logic.game.bigtwo.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import fun.logic.common.util.io.FileUtils;
import fun.logic.common.util.io.Serializer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AndroidNotificationReceiver extends BroadcastReceiver {
    /**
     * STATIC VARIABLES
     */
    public static final String ID_KEY = "ID_KEY";
    public static final String CHECK_KEY = "CHECK_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String BODY_KEY = "BODY_KEY";

    /**
     * Set on every onReceive and ends with a slash, so appending "data/NOTIFY" yields a path
     * inside it.
     */
    private String mWorkingDirectory = null;

    private Map<String, String> mNotificationCache = null;

    /**
     * Leaves the cache non-null in every case: a missing file, or any exception while reading or
     * deserializing, gives an empty map.
     */
    private void readNotification () {
        File file = new File(mWorkingDirectory + "data/NOTIFY");
        if (file.exists()) {
            try {
                byte[] data = FileUtils.readFileToByteArray(file);
                mNotificationCache = Serializer.deserialize(data, HashMap.class);
            } catch (Exception e) {
                e.printStackTrace();
                mNotificationCache = new HashMap<String, String>();
            }
        } else {
            mNotificationCache = new HashMap<String, String>();
        }
    }

    /**
     * Loads the map lazily if needed, removes the key (a no-op when absent or null) and rewrites
     * the whole file; returns false only when the write throws.
     */
    private boolean removeNotificationLog (String key) {
        if (mNotificationCache == null) {
            readNotification();
        }
        if (mNotificationCache != null) {
            mNotificationCache.remove(key);
            File file = new File(mWorkingDirectory + "data/NOTIFY");
            try {
                FileUtils.writeByteArrayToFile(file, Serializer.serialize(mNotificationCache));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        System.err.println("NOTIFICATION RECEIVED");

        // The game's working directory: libGDX's external storage path is the app's external files folder.
        mWorkingDirectory = context.getExternalFilesDir(null).getAbsolutePath() + "/.bigtwo-ig/";
        readNotification();

        String id = intent.getStringExtra(ID_KEY);
        if (mNotificationCache != null && id != null && mNotificationCache.containsKey(id)) {
            System.err.println("NOTIFICATION TRIGGERED");

            String title = intent.getStringExtra(TITLE_KEY);
            String body = intent.getStringExtra(BODY_KEY);

            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            Intent i = packageManager.getLaunchIntentForPackage(packageName);
            // Using id.hashCode() as the request code keeps pending intents for different ids
            // apart instead of matching one another.
            PendingIntent pending = PendingIntent.getActivity(context, id.hashCode(), i, 0);

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                // The small icon is set only when the package's application info is available.
                if (packageInfo != null && packageInfo.applicationInfo != null)
                    mBuilder.setSmallIcon(packageInfo.applicationInfo.icon);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setContentText(body);
                mBuilder.setContentTitle(title);
                mBuilder.setContentIntent(pending);
                mBuilder.setAutoCancel(true);
                mBuilder.setDefaults(Notification.DEFAULT_ALL);

                NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Tag is title plus body with fixed id 1, so a notification with the same title
                // and body replaces the earlier one; for example "Hi" and "there" both use tag
                // "Hithere".
                NM.notify(title+body, 1, mBuilder.build());

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            System.err.println("NOTIFICATION NOT IN LIST:" + id);
        }
        // Runs in both branches, so a second broadcast with the same id finds it gone and shows
        // nothing.
        removeNotificationLog(id);
    }
}
