/*
 * Wraps the NotificationChannel constructor (API 26+); the channel must still be registered with
 * NotificationManager.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.NotificationChannel;

public final class NotificationChannelConstructor {
    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
