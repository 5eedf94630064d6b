/*
 * Shows subjects as rows whose tap is passed to MainActivity.onSubjectSelected, and updates them
 * through DiffUtil so only changed rows are redrawn. Input lists may hold other kinds of items,
 * and filterSubjects keeps just the Subject entries in a private copy. Stable ids and the diff
 * both key a subject by its slug, falling back to its id. Both keys must stay in step for row
 * matching and animations to behave.
 */
package com.ralbenia.unebpastpapers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.models.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder> {

    private final Context mContext;
    private List<Subject> items; // data source

    public SubjectAdapter(Context mContext, List<?> items) {
        this.mContext = mContext;
        // store a filtered copy so getSubjectList() returns Subjects
        this.items = filterSubjects(items);
        // Stable ids let RecyclerView match rows across updates by getItemId rather than by
        // position.
        setHasStableIds(true);
    }

    // takes a list that already holds only Subjects
    public SubjectAdapter(Context mContext, List<Subject> items, boolean flag) {
        this.mContext = mContext;
        // The boolean only selects this overload; the list is copied as is, without filtering.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<>();
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recyclerview_subject_item, parent, false);
        return new SubjectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
        final Subject subject = items.get(position);
        holder.setIsRecyclable(true);
        holder.title.setText(subject.getSubjectName());
        holder.listItem.setOnClickListener(v -> {
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).onSubjectSelected(subject);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            Subject s = items.get(position);
            // The slug wins over the id when present, and the key's hashCode becomes the row id.
            // Example: a subject with neither a slug nor an id falls back to its position, which
            // changes whenever rows move.
            String key = s.getSubjectSlug() != null ? s.getSubjectSlug() : s.getId();
            return key != null ? key.hashCode() : position;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Accepts a raw list (may contain non-Subject item kinds) and calculates a diff against
     * the current items. Filters out non-Subject objects.
     */
    public void setItems(List<?> newRawItems) {
        // Snapshot taken before items is reassigned, so the diff compares against what is on
        // screen.
        final List<Subject> old = items != null ? new ArrayList<>(items) : new ArrayList<>();
        final List<Subject> newItems = filterSubjects(newRawItems);

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SubjectsDiffCallback(old, newItems));
        // items is replaced before dispatchUpdatesTo, because the dispatched notifications can
        // trigger rebinding, which reads items.
        items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    /** Returns a copy of the current Subject list. */
    public List<Subject> getSubjectList() {
        // Returns a copy, so callers cannot alter the adapter's rows except through a setter.
        return items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    /** Replaces the Subject list and dispatches the diff against the current items. */
    public void setSubjectList(List<Subject> newSubjects) {
        // Same sequence as setItems, except the new list is copied without filtering.
        final List<Subject> old = items != null ? new ArrayList<>(items) : new ArrayList<>();
        final List<Subject> newItems = newSubjects != null ? new ArrayList<>(newSubjects) : new ArrayList<>();

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SubjectsDiffCallback(old, newItems));
        items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    /** Convert any mixed list into a filtered List<Subject>. */
    private static List<Subject> filterSubjects(List<?> src) {
        List<Subject> out = new ArrayList<>();
        if (src == null) return out;
        for (Object o : src) {
            if (o instanceof Subject) {
                out.add((Subject) o);
            }
        }
        return out;
    }

    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RelativeLayout listItem;

        SubjectViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.textView1);
            listItem = itemView.findViewById(R.id.listItemLayout);
        }
    }

    // DiffUtil callback
    static class SubjectsDiffCallback extends DiffUtil.Callback {

        private final List<Subject> oldList;
        private final List<Subject> newList;

        SubjectsDiffCallback(List<Subject> oldList, List<Subject> newList) {
            this.oldList = oldList != null ? oldList : new ArrayList<>();
            this.newList = newList != null ? newList : new ArrayList<>();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Subject o = oldList.get(oldItemPosition);
            Subject n = newList.get(newItemPosition);

            // The same reference, including both null, counts as the same item.
            if (o == n) return true;
            if (o == null || n == null) return false;

            String oKey = o.getSubjectSlug();
            String nKey = n.getSubjectSlug();

            // Compare slugs when both are set; fallback to object id
            if (oKey != null && nKey != null) {
                return oKey.equals(nKey);
            } else {
                String oId = o.getId();
                String nId = n.getId();
                return (oId != null) && oId.equals(nId);
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Subject o = oldList.get(oldItemPosition);
            Subject n = newList.get(newItemPosition);

            // Rows whose name, subject slug and grade slug are unchanged are not rebound; changes
            // to any other field go unseen by this check.
            return eq(o.getSubjectName(), n.getSubjectName())
                    && eq(o.getSubjectSlug(), n.getSubjectSlug())
                    && eq(o.getGradeSlug(), n.getGradeSlug());
        }

        private static boolean eq(Object a, Object b) {
            return (a == b) || (a != null && a.equals(b));
        }
    }

    public void release() {
        // nothing to release for this adapter
    }
}
