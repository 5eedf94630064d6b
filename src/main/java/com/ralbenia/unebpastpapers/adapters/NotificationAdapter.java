/*
 * Binds notifications to RecyclerView rows. onCreateViewHolder inflates a row, and its ViewHolder
 * looks up the two text views once. onBindViewHolder then fills them from the list entry at the
 * row's position. getItemCount and onBindViewHolder both read whichever list was last passed to
 * the constructor or to setNotificationList.
 */
package com.ralbenia.unebpastpapers.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.models.Notification;

import java.util.List;

/**
 * Shows each stored notification's title and body. Holds the caller's list by reference, so the
 * caller can remove an entry and notify the adapter.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Not final because setNotificationList replaces it. It may be null, which getItemCount counts
     * as zero rows.
     */
    private List<Notification> notificationList;

    public NotificationAdapter(Context mContext, List<Notification> notificationList) {
        this.mContext = mContext;
        this.notificationList = notificationList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recyclerview_notification_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Notification notification = notificationList.get(position);

        // A message sent without a title shows only its body.
        String title = notification.getNotificationTitle();
        // Visibility is set on every bind, both ways, because rows are recycled. A row that hid a
        // missing title must show the title of the next notification bound to it.
        holder.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.title.setText(title);
        holder.body.setText(notification.getNotificationBody());
    }

    @Override
    public int getItemCount() {
        return notificationList != null ? notificationList.size() : 0;
    }

    /**
     * Swaps the list without notifying the adapter, so the rows change only once the caller
     * notifies it.
     */
    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView body;

        public ViewHolder(View v) {
            super(v);
            // textView1 shows the title and textView2 the body.
            title = v.findViewById(R.id.textView1);
            body = v.findViewById(R.id.textView2);
        }
    }
}
