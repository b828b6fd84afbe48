/*
 * Follows one notification through its whole life under Robolectric. Scheduling stores a row in
 * SQLite and sets an alarm. A boot broadcast sets the alarm again from the stored row. Delivering
 * the alarm's intent shows the notification and deletes the row.
 */
package com.beltania.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.beltania.common.app.BootReceiver;
import com.beltania.common.notification.LocalNotification;
import com.beltania.common.util.Sqlite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's notifications: kept in SQLite with their alarm, armed again by BootReceiver after a
 * reboot, and shown by LocalNotification when the alarm fires.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkNotificationTest {

    @Test
    public void notificationIsKeptReArmedAfterBootAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // One hour ahead, so the alarm is still in the future at every step of the test.
        long at = System.currentTimeMillis() + 60 * 60 * 1000;
        // Id 7 is stored under the string "7", which is the key isNotificationExist looks up.
        SDK.scheduleNotification(app, at, 7, "Energy", "Your energy is full", null);
        assertTrue(new Sqlite(app).isNotificationExist("7"));
        assertEquals(at, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // the reboot has dropped the alarm (taken above); the row stays
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // The boot broadcast is delivered straight to the receiver, which must set the alarm again
        // for the same time.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);

        // Firing is simulated by handing the alarm's saved intent to LocalNotification.
        new LocalNotification().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertFalse("a one-time notification is done", new Sqlite(app).isNotificationExist("7"));
    }
}
