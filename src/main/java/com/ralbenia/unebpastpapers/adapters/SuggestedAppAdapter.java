/*
 * Shows a list of suggested apps, each with a name, a description and an icon loaded by Glide.
 * Tapping the card or its get button opens the app's URL with an ACTION_VIEW intent.
 * setSuggestedApps replaces the list wholesale and redraws every row.
 */
package com.ralbenia.unebpastpapers.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.models.SuggestedApp;

import java.util.List;

public class SuggestedAppAdapter extends RecyclerView.Adapter<SuggestedAppAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied; getItemCount reads its size, so it must not be null.
     */
    private List<SuggestedApp> suggestedApps;

    public SuggestedAppAdapter(Context mContext, List<SuggestedApp> suggestedApps) {
        this.mContext = mContext;
        this.suggestedApps = suggestedApps;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recyclerview_suggested_app_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final SuggestedApp suggestedApp = suggestedApps.get(position);
        holder.title.setText(suggestedApp.getAppName());
        // A null description becomes empty text, so a recycled row doesn't keep the previous app's
        // description.
        holder.description.setText(suggestedApp.getDescription() != null ? suggestedApp.getDescription() : "");
        // The loading drawable fills the icon both while the image is fetched and when the load
        // fails.
        Glide.with(mContext)
                .load(suggestedApp.getAppIconURL())
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(holder.icon);

        // The card and the button open the same link; each listener captures the SuggestedApp
        // bound at this position.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(suggestedApp.getAppUrl())));
            }
        });

        holder.buttonGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(suggestedApp.getAppUrl())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestedApps.size();
    }

    /**
     * notifyDataSetChanged rebinds every row because no diff is computed; the lint warning against
     * it is suppressed.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSuggestedApps(List<SuggestedApp> suggestedApps) {
        this.suggestedApps = suggestedApps;
        notifyDataSetChanged();
    }


    /**
     * Looks up the text, icon, card and button views once per inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView title, description;
        public ImageView icon;
        public LinearLayout cardView;
        public TextView buttonGet;

        public MyViewHolder(View view){
            super(view);

            title = view.findViewById(R.id.textView1);
            description = view.findViewById(R.id.textView2);
            icon = view.findViewById(R.id.imageView1);
            cardView = view.findViewById(R.id.cardview_id);
            buttonGet = view.findViewById(R.id.button_get);
        }
    }
}
