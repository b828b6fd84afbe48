/*
 * A service that does no work when started and returns START_STICKY, so the system may recreate it
 * after killing it. onBind returns null. When the app's task is removed, it schedules a repeating
 * notification five seconds ahead with request code 1, every 10000 ms for 8 times, and then logs
 * all stored notifications.
 */
package com.beltania.common.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.beltania.common.util.Console;
import com.beltania.sdk.SDK;

public class DeviceSpecific extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Console.d("service running");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Console.d("service destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Console.d("On task removed ");
        SDK.scheduleNotification(getApplicationContext(),System.currentTimeMillis()+5000L,1,"1","rep","class",true,10000L,8);
        Console.d(SDK.getAllNotifications(getApplicationContext())+"");
    }
}
