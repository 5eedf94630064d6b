/*
 * Lists the notifications stored in the app database in a RecyclerView and lets the user delete
 * one by swiping it left or right. onCreate builds the list and adapter first, then loads rows
 * from the database into the shared list field, clears any notifications the system still shows,
 * and finally shows a swipe hint unless preferences say it was already shown. The list field is
 * shared between loading and the swipe callback, which removes entries from it by adapter
 * position. The home button returns to MainActivity by starting it and finishing this screen.
 */
package com.ralbenia.unebpastpapers;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.adapters.NotificationAdapter;
import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.Notification;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity {

    //recycler view
    private List<Notification> notificationList = new ArrayList<>();
    private NotificationAdapter notificationAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        //enable action bar close button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must run after initializeRecyclerView, because loadNotifications calls methods on the
        // adapter that method creates; in the other order the adapter would still be null.
        initializeRecyclerView();
        loadNotifications();
        showSwipeTutorial();
    }


    /**
     * Load all notifications
     */
    private void loadNotifications() {
        //get notifications
        notificationList = AppDatabase.getInstance(NotificationsActivity.this).notificationDao().getAll();

        notificationAdapter.setNotificationList(notificationList);
        notificationAdapter.notifyDataSetChanged();

        //cancel displayed notifications
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }

        //show no notification message
        if (notificationList.isEmpty()) {
            TextView textView = findViewById(R.id.textView1);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.no_notifications));
        }
    }


    /**
     * Initialize recycler view
     */
    private void initializeRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        notificationAdapter = new NotificationAdapter(this, notificationList);
        recyclerView.setAdapter(notificationAdapter);

        //enable swipe to delete
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows never move, which matches the disabled drag.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The item is read at this position before it is removed, so the database delete
                // targets the swiped row; for example, swiping row 2 of 5 deletes that entry,
                // shrinks the list to 4 and tells the adapter position 2 is gone so the row
                // animates out.
                int position = viewHolder.getAdapterPosition();
                //delete from database
                AppDatabase.getInstance(NotificationsActivity.this).notificationDao().delete(notificationList.get(position));
                //remove from list
                notificationList.remove(position);
                notificationAdapter.notifyItemRemoved(position);
                Toast.makeText(NotificationsActivity.this, getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            }
        };

        //set callback to delete view
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);

    }


    /**
     * Show tutorial on how to use swipe to delete
     */
    private void showSwipeTutorial() {
        //check if swipe to delete tutorial already shown
        if (!MySharedPreferences.isSwipeToDeleteTutorialShown(this)) {
            Snackbar swipeTutorialSnackbar = Snackbar.make(findViewById(android.R.id.content)
                    , getString(R.string.swipe_tutorial)
                    , Snackbar.LENGTH_INDEFINITE);
            swipeTutorialSnackbar.setAction(getString(R.string.ok), view -> swipeTutorialSnackbar.dismiss());
            swipeTutorialSnackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
            swipeTutorialSnackbar.show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation opens MainActivity explicitly and finishes this screen; other
                // items fall through to the default handling.
                startActivity(new Intent(NotificationsActivity.this, MainActivity.class));
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
