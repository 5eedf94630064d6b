/*
 * Receives Firebase Cloud Messaging messages and turns any data payload into a stored record and a
 * visible system notification. onMessageReceived reads "title" and "body" from the data map. It
 * saves them through the app database's notification DAO, then posts a notification whose tap
 * opens NotificationsActivity. A message carrying only a notification payload is logged and
 * nothing else. onNewToken logs each refreshed registration token and hands it to
 * sendRegistrationToServer.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.ralbenia.unebpastpapers.NotificationsActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.Notification;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Used only below API 26, where the platform has no channels and the builder's channel id has
     * no effect.
     */
    private static final String DEFAULT_NOTIFICATION_CHANNEL_ID = "default";
    /**
     * Public, so other code can refer to the channel this service registers on API 26 and later.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains data
        if (!remoteMessage.getData().isEmpty()) {
            // Either key may be missing from the map, giving null; the title case is handled
            // below, and a null body just leaves the content text empty.
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Store notification in the app database
            Notification notification = new Notification(title, body, false);
            // The row is written before the NotificationManager check, so the message is kept in
            // the database even when no notification can be shown.
            AppDatabase.getInstance(this).notificationDao().insert(notification);

            // Build and show Local Display Notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                Log.e(TAG, "Notification Manager is null");
                return;
            }

            String channelId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? NOTIFICATION_CHANNEL_ID : DEFAULT_NOTIFICATION_CHANNEL_ID;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        "Notification Channel",
                        NotificationManager.IMPORTANCE_HIGH);
                // Creating a channel whose id already exists leaves the existing channel in place,
                // so running this on every message keeps reusing one channel.
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(body)
                    .setAutoCancel(true);

            // A null or empty title is left unset, so the notification shows the body alone.
            if (title != null && !title.isEmpty()) {
                notificationBuilder.setContentTitle(title);
            }

            // Intent to open the NotificationsActivity when tapped
            Intent intent = new Intent(this, NotificationsActivity.class);
            // NEW_TASK together with CLEAR_TASK makes the activity start as the root of a fresh
            // task, replacing whatever back stack the app had.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, and all of them open the same screen. Android 12 and later require
            // the mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);

            // The millisecond clock cast to int keeps its low 32 bits. Notifications posted at
            // different milliseconds therefore usually get distinct ids and stack instead of
            // replacing one another.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification-only payloads reach this line without being stored or shown by this
            // method.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // Every refreshed token goes through sendRegistrationToServer.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        // Not implemented; the token is not sent anywhere.
    }
}
