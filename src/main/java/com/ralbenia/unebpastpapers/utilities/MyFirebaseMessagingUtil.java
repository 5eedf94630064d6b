/*
 * Wraps two asynchronous FirebaseMessaging calls. One fetches the current registration token and
 * writes it to the log; the other subscribes this install to the "all" topic. Both methods return
 * at once, and results arrive later in completion listeners. Failures are logged as warnings and
 * otherwise dropped.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseMessagingUtil {

    private final String TAG = "NotificationsUtil";

    public MyFirebaseMessagingUtil() {
    }

    /**
     * Returns nothing to the caller; the token can only be seen in the log after the task
     * completes.
     */
    public void getNotificationToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure task.getResult() would throw, so the method returns before
                        // reaching it.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String notificationToken = task.getResult();

                        // Log the token
                        Log.d(TAG, "notificationToken: " + notificationToken);
                    }
                });
    }

    /**
     * Calling this again just repeats the same subscription request for the fixed "all" topic.
     */
    public void subscribeToNotificationTopic() {
        // Subscribe to topic, audience, channel, etc.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "Subscription to topic failed", task.getException());
                    }
                });
    }
}
