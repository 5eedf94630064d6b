/*
 * Hands the UI a live count of unread notifications, taken from a NotificationRepository that the
 * constructor builds once from the application context.
 */
package com.ralbenia.unebpastpapers.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ralbenia.unebpastpapers.repository.NotificationRepository;

public class NotificationViewModel extends AndroidViewModel {

    private final NotificationRepository notificationRepository;
    private LiveData<Integer> unreadCountLive;

    public NotificationViewModel(@NonNull Application application) {
        super(application);
        notificationRepository = new NotificationRepository(application.getApplicationContext());
    }

    /**
     * Emits the number of unread notifications again after every change to the Notifications
     * table.
     */
    public LiveData<Integer> getUnreadCountLive() {
        // Each call asks the repository again and overwrites the field, so observers should keep
        // the returned object instead of calling again.
        unreadCountLive = notificationRepository.getUnreadCountLive();
        return unreadCountLive;
    }

}
