/*
 * Passes a displayed event to a listener carried inside the broadcast. The LISTENER extra holds a
 * Bundle whose "notificationListener" entry is a serialized NotificationListener. That listener is
 * restored and told the notification is being displayed. No notification is posted here.
 */
package com.beltania.common.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.beltania.common.util.Console;

public class LocalNotificationWithCallBack extends BroadcastReceiver {
    public static final String ID_KEY = "ID_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    public static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";
    public static final String BODY_KEY = "BODY_KEY";
    public static final String LISTENER = "LISTENER";
    public static final String CLASS_NAME = "CLASS_NAME";
    public static final String REPEAT_COUNT = "REPEAT_COUNT";
    public static final String REPEATING_KEY = "REPEATING";
    public static final String REPEAT_DURATION = "REPEAT_DURATION";
    public static final String REPEAT_NUM = "REPEAT_NUM";


    @Override
    public void onReceive(Context context, Intent intent) {
        Console.d("In the receiver");
        // A missing bundle, a missing entry or an object of another type throws inside this block.
        // The error is only logged, so the broadcast ends quietly.
        try {
            Bundle extras = intent.getExtras();
            Bundle listenerBundle = extras.getBundle(LISTENER);
            NotificationListener listener = (NotificationListener) listenerBundle.getSerializable("notificationListener");
            listener.notificationDisplayed("is being displayed");
            Console.d("object passed");
        } catch (Exception e) {
            e.printStackTrace();
            Console.d("error");
        }
    }
}
