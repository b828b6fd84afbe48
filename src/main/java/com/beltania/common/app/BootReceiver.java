/*
 * After the device boots, this reads every stored local notification from Sqlite and registers
 * each one again through SDK.scheduleNotification. Each stored row is a map of strings. A one-shot
 * row whose time is still ahead is scheduled as it stands. A repeating row has its start time
 * moved past now by whole intervals. Every other row is removed through SDK.clearNotification.
 */
package com.beltania.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.beltania.common.util.Console;
import com.beltania.common.util.Sqlite;
import com.beltania.sdk.SDK;

import java.util.List;
import java.util.Map;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("notification", "Device boot up");
        // The Facebook SDK is initialized on every broadcast this receiver gets, before the action
        // is checked.
        FacebookSdk.sdkInitialize(context);
        // The literal string and Intent.ACTION_BOOT_COMPLETED name the same action, so the inner
        // check passes whenever this one does. Any other action stops after the log and the SDK
        // setup.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            //fetch notifications from db
            //schedule them using schedule Notification
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                // Set the alarm here.
                List<Map<String, String>> notificationList = new Sqlite(context).getNotifications();
                Console.d("The notificaiton size is " + notificationList.size());
                Console.d("the notifications after restart are :" + notificationList);
                if (notificationList.size() == 0)
                    Console.d("No notifications to reschedule");
                else {
                    for (Map<String, String> notification : notificationList) {


                        // Every value in the row is a string. The time, id, interval and count are
                        // parsed here and below, and a non-numeric value throws out of onReceive.
                        String id = notification.get("reqCode");
                        Long compScheduleTime = Long.parseLong(notification.get("scheduleTime"));
                        String repeating = notification.get("repeating");
                        String title = notification.get("title");
                        String className = notification.get("className");
                        String body = notification.get("message");
                        String interval = notification.get("repeatTime");
                        String count = notification.get("times");
                        Console.d("The repeating value is " + repeating);
                        //for non repeating notifications
                        if (compScheduleTime.compareTo(System.currentTimeMillis()) > 0 && repeating.equals("0")) {
                            SDK.scheduleNotification(context, compScheduleTime, Integer.parseInt(id), title, body, className);
                        }
                        //if it is a repeating notification. schedule it if it is not fired yet else advance the schedule time by the interval until it is in the future

                        else if (repeating.equals("1")) {

                            if (compScheduleTime.compareTo(System.currentTimeMillis()) > 0) {
                                SDK.scheduleNotification(context, compScheduleTime, Integer.parseInt(id), title, body, className, true, Long.parseLong(interval), Integer.parseInt(count));
                            } else {

                                // The time moves forward by whole intervals until it is after now.
                                // For example, stored 1000 with interval 300 and now 1700 gives
                                // 1300, then 1600, then 1900, and 1900 is scheduled. The stored
                                // count is passed on unchanged.
                                while (compScheduleTime <= System.currentTimeMillis())
                                    compScheduleTime = compScheduleTime + Long.parseLong(interval);
                                SDK.scheduleNotification(context, compScheduleTime, Integer.parseInt(id), title, body, className, true, Long.parseLong(interval), Integer.parseInt(count));
                            }

                        } else {
                            // This branch is reached for a one-shot row whose time has passed, and
                            // for any repeating value other than "0" or "1".
                            SDK.clearNotification(context, Integer.parseInt(id));
                        }
                    }
                }


            }
        }
    }
}
