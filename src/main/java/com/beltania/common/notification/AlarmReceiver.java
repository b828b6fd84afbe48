/*
 * Starts the DeviceSpecific service each time its broadcast arrives and reads nothing from the
 * incoming intent.
 */
package com.beltania.common.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beltania.common.util.Console;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Console.d("broadcast started");
        context.startService(new Intent(context, DeviceSpecific.class));
    }
}
