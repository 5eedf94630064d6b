/*
 * Mediates access to stored notifications. Writes run asynchronously on a private four-thread
 * pool. Reads come back either as a plain list fetched on the caller's thread or as LiveData,
 * including a live count of unread entries.
 */
package com.ralbenia.unebpastpapers.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.Notification;
import com.ralbenia.unebpastpapers.models.NotificationDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotificationRepository {
    private final NotificationDao notificationDao;
    private final ExecutorService executorService;
    public NotificationRepository(Context context) {
        this.notificationDao = AppDatabase.getInstance(context).notificationDao();
        this.executorService = Executors.newFixedThreadPool(4);
    }
    public void insert(Notification myNotification) {
        executorService.execute(() -> notificationDao.insert(myNotification));
    }
    public void update(Notification myNotification) {
        executorService.execute(() -> notificationDao.update(myNotification));
    }
    public void delete(Notification myNotification) {
        executorService.execute(() -> notificationDao.delete(myNotification));
    }
    public void deleteAll() {
        executorService.execute(notificationDao::deleteAll);
    }
    public LiveData<List<Notification>> getAllLive() {
        return notificationDao.getAllLive();
    }
    public List<Notification> getAll() {
        return notificationDao.getAll();
    }
    /**
     * Hands back the data-access object's LiveData as is; this class adds no caching or mapping of
     * the count.
     */
    public LiveData<Integer> getUnreadCountLive() {
        return notificationDao.unreadCountLive();
    }
    /**
     * Stops the pool from accepting new writes, while tasks already queued still run.
     */
    public void shutdown() {
        executorService.shutdown();
    }
}
