/*
 * Lists grades as bold title rows and passes a tapped grade to MainActivity.onGradeSelected. The
 * adapter reads directly from the list it was given and does not copy it.
 */
package com.ralbenia.unebpastpapers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.models.Grade;

import java.util.List;

public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.ViewHolder> {

    private List<Grade> gradeList;
    private Context mContext;

    public GradeAdapter(Context mContext, List<Grade> gradeList) {
        this.mContext = mContext;
        this.gradeList = gradeList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recyclerview_grade_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final GradeAdapter.ViewHolder holder, final int position) {
        final Grade grade = gradeList.get(position);

        holder.title.setText(grade.getGradeName());
        // Keeps the current typeface family and only adds bold.
        holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD);

        // The context is cast to MainActivity without a check, so the adapter must be built with a
        // MainActivity context or a tap throws ClassCastException.
        holder.listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).onGradeSelected(grade);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Callers must supply a non-null list, since its size is read directly.
        return this.gradeList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RelativeLayout listItem;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.textView1);
            listItem = v.findViewById(R.id.listItemLayout);
        }
    }

    /**
     * Swaps the list reference only; no change notification is posted, so the caller must notify
     * the adapter before the rows update.
     */
    public void setGradeList(List<Grade> gradeList) {
        this.gradeList = gradeList;
    }
}
