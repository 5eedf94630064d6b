/*
 * Declares Room operations on the notifications table: single-row insert, delete and update,
 * listings newest id first, unread counts and lookup by id.
 */
package com.ralbenia.unebpastpapers.models;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface NotificationDao {

    /**
     * ABORT, unlike the REPLACE inserts for grades and favourites, makes an insert with a clashing
     * key fail with an error instead of overwriting.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(Notification notification);

    @Delete
    void delete(Notification notification);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(Notification notification);

    @Query("SELECT * from notifications order by id desc")
    LiveData<List<Notification>> getAllLive();

    @Query("SELECT * from notifications order by id desc")
    List<Notification> getAll();

    @Query("SELECT count(id) FROM notifications WHERE isRead LIKE 0")
    LiveData<Integer> unreadCountLive();

    @Query("SELECT count(id) FROM notifications WHERE isRead LIKE 0")
    Integer unReadCount();

    @Query("SELECT * FROM notifications WHERE id = :notificationId")
    Notification getNotification(int notificationId);

    @Query("DELETE FROM notifications")
    void deleteAll();
}
