package com.ralbenia.unebpastpapers.utilities;

import android.app.NotificationChannel;

public final class NetworkCheckUtil$$ExternalSyntheticApiModelOutline0 {
    /**
     * Creates a NotificationChannel, which needs API 26 or later.
     */
    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
