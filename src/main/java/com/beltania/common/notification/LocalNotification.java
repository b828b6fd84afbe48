/*
 * Runs when its broadcast arrives: it rebuilds a notification from the intent extras and posts it,
 * but only while its id still exists in the Sqlite store. An entry cleared from the store shows
 * nothing even if its broadcast still fires. After posting, a one-shot entry is deleted. A
 * repeating entry has its remaining count lowered by one and is cleared when that count reaches
 * zero. The key constants name the intent extras that the scheduling intent must carry.
 */
package com.beltania.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.support.v4.app.NotificationCompat;

import com.beltania.common.util.Console;
import com.beltania.common.util.Sqlite;
import com.beltania.sdk.SDK;

import java.util.List;
import java.util.Map;

public class LocalNotification extends BroadcastReceiver {
    public static final String ID_KEY = "ID_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";
    public static final String BODY_KEY = "BODY_KEY";
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String REPEAT_COUNT = "REPEAT_COUNT";
    public static final String REPEATING_KEY = "REPEATING";
    public static final String REPEAT_DURATION = "REPEAT_DURATION";
    public static final String REPEAT_NUM = "REPEAT_NUM";


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // ID_KEY and TIMESTAMP_KEY arrive as strings and are parsed here. A missing or
            // non-numeric value throws into the outer catch, so nothing is shown.
            String id = intent.getStringExtra(ID_KEY);
            int reqCode = Integer.parseInt(id);
            String scheduletime = intent.getStringExtra(TIMESTAMP_KEY);
            Long scheduleTime = Long.parseLong(scheduletime);
            Console.d("reciever triggered" + id);

            String title = intent.getStringExtra(TITLE_KEY);
            String body = intent.getStringExtra(BODY_KEY);
            // REPEATING_KEY is read as an int extra that defaults to 0, so a missing flag is
            // treated as one-shot.
            int repeating = intent.getIntExtra(REPEATING_KEY, 0);
            String className = intent.getStringExtra(CLASS_NAME);
            long repeatDuration = intent.getLongExtra(REPEAT_DURATION, 0);

            if (new Sqlite(context).isNotificationExist(id)) {
                Console.d("New notification with ID" + id);
                PackageManager packageManager = context
                        .getPackageManager();
                String packageName = context.getPackageName();
                // clicking on notification starts this launch activity
                Intent launchIntent = packageManager
                        .getLaunchIntentForPackage(packageName);
                // The notification id doubles as the PendingIntent request code, so each id gets
                // its own launch intent rather than sharing one.
                PendingIntent pending = PendingIntent.getActivity(context,
                        Integer.parseInt(id), launchIntent, 0);

                try {
                    PackageInfo packageInfo = context
                            .getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                            context);
                    // The small icon comes from the application's own icon when the package info
                    // provides it.
                    if (packageInfo != null && packageInfo.applicationInfo != null) {

                        int small = packageInfo.applicationInfo.icon;
                        mBuilder.setSmallIcon(small);
                    }
                    NotificationCompat.BigTextStyle s1 = new NotificationCompat.BigTextStyle();
                    s1.bigText(body);
                    mBuilder.setStyle(s1);
                    mBuilder.setContentText(body);
                    mBuilder.setContentTitle(title);
                    mBuilder.setContentIntent(pending);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setDefaults(Notification.DEFAULT_ALL);

                    NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification is posted under the tag title+body with id 1. A later
                    // notification with the same title and body replaces this one, while one with
                    // different text shows alongside it.
                    NM.notify(title + body, 1, mBuilder.build());

                    if (repeating == 0) {
                        //delete notification info
                        Sqlite sqlite = new Sqlite(context);
                        sqlite.deleteNotification(id);
                    }
                    if (repeating != 0) {
                        //update remaining repeat count
                        int new_rep_count = 0;
                        // This scans the stored rows for the one whose reqCode matches and takes
                        // its "times" count minus one. It then writes the row back through
                        // insertNotification with the schedule time taken from the intent. For
                        // example, times "3" becomes 2 and the entry stays.
                        List<Map<String, String>> list = new Sqlite(context).getNotifications();
                        for (Map<String, String> notification : list) {
                            String chk_id = notification.get("reqCode");
                            String repCount = notification.get("times");
                            if (id.equals(chk_id)) {
                                new_rep_count = Integer.parseInt(repCount) - 1;
                                new Sqlite(context).insertNotification(scheduleTime, String.valueOf(reqCode), title, body, String.valueOf(repeating), className, String.valueOf(new_rep_count), repeatDuration);
                                Console.d("repeat count changed for id " + id + " to count " + new_rep_count);
                                break;
                            }
                        }
                        // Zero also covers the case where no row matched, because the count starts
                        // at 0. For example, times "1" becomes 0 and the entry is cleared through
                        // SDK.clearNotification.
                        if (new_rep_count == 0) {
                            // clean notification
                            SDK.clearNotification(context, reqCode);
                        }

                    }
                    // This runs after every posted notification, whether one-shot or repeating.
                    SDK.shortcutbadger();
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Console.e("error ");
        }

    }
}
