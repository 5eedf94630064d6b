package com.ralbenia.unebpastpapers.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A received push message kept in the Notifications table. isRead is stored as 0 or 1 and drives
 * the unread count.
 */
@Entity(tableName = "Notifications")
public class Notification {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String notificationTitle;
    private String notificationBody;
    private boolean isRead;

    // Empty constructor required by Room
    public Notification() {
    }

    /**
     * Does not set id, which stays 0 so the database assigns one on insert.
     */
    public Notification(String notificationTitle, String notificationBody, boolean isRead) {
        this.notificationTitle = notificationTitle;
        this.notificationBody = notificationBody;
        this.isRead = isRead;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationBody() {
        return notificationBody;
    }

    public void setNotificationBody(String notificationBody) {
        this.notificationBody = notificationBody;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }
}
