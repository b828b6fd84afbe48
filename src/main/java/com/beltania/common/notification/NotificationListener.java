/*
 * Callbacks for displayed, cancelled and scheduled notifications; the interface is Serializable so
 * an instance can travel in an intent Bundle.
 */
package com.beltania.common.notification;

import java.io.Serializable;

public interface NotificationListener extends Serializable {
    public abstract boolean notificationDisplayed(String message);
    public abstract boolean notificationCancelled(String message);
    public abstract boolean notificationScheduled(String message);
}
