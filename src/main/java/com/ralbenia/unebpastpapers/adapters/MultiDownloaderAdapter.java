/*
 * Shows exam papers as checkable rows for choosing several papers to download together. The
 * selection itself lives in the ExamPapersFragment currently in MainActivity's fragment container.
 * Each bind looks that fragment up and checks the row if the fragment already holds the paper, and
 * a row tap adds or removes the paper there. Without a purchase the selection is capped at six
 * papers. After each change, an optional listener learns whether any paper is still selected.
 */
package com.ralbenia.unebpastpapers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.fragments.ExamPapersFragment;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.ExamPaper;

import java.util.List;

public class MultiDownloaderAdapter extends RecyclerView.Adapter<MultiDownloaderAdapter.ViewHolder> {

    private List<ExamPaper> examPaperList;
    private final Context mContext;
    
    /**
     * Receives true while the fragment's download list is non-empty, and false once it is emptied.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(boolean hasSelection);
    }
    
    private OnSelectionChangeListener selectionChangeListener;

    /**
     * Sets the cap: PURCHASED allows any number of selections, and every other state stops at six.
     */
    private final BillingState billingState;

    public MultiDownloaderAdapter(Context mContext, List<ExamPaper> examPaperList, BillingState billingState) {
        this.mContext = mContext;
        this.examPaperList = examPaperList;
        this.billingState = billingState;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recyclerview_multi_downloader_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Not recyclable, so the checkbox state set here stays with this row's view.
        holder.setIsRecyclable(false);
        final ExamPaper examPaper = examPaperList.get(position);
        holder.title.setText(examPaper.getExamPaperName());

        // The context must be a MainActivity, since the cast is unchecked; the lookup runs on
        // every bind, so rows follow whichever fragment is showing.
        Fragment currentFragment = (((MainActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        if (currentFragment instanceof ExamPapersFragment) {
            final ExamPapersFragment fragment = (ExamPapersFragment) currentFragment;

            if (fragment.isExamChecked(examPaper)) {
                    holder.checkBox.setChecked(true);
            }

            holder.relativeLayout.setOnClickListener(v -> {
                // The checkbox's current state decides whether this tap selects or deselects.
                boolean isChecked = holder.checkBox.isChecked();

                if (!isChecked) {
                    if (this.billingState == BillingState.PURCHASED) {
                        fragment.addToExamDownloadList(examPaper);
                        holder.checkBox.setChecked(true);
                    } else {
                        // Example: with 5 selected the sixth is added, but with 6 selected the
                        // toast shows and the method returns before the listener runs, so nothing
                        // changes.
                        if (fragment.getExamDownloadListSize() >= 6) {
                            Toast.makeText(mContext, R.string.selection_limit, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        fragment.addToExamDownloadList(examPaper);
                        holder.checkBox.setChecked(true);
                    }
                } else {
                    fragment.removeFromExamDownloadList(examPaper);
                    holder.checkBox.setChecked(false);
                }

                if (selectionChangeListener != null) {
                    selectionChangeListener.onSelectionChanged(fragment.getExamDownloadListSize() > 0);
                }
            });
        } else {
            // Outside ExamPapersFragment there is nowhere to store a selection, so both the row
            // and its checkbox are disabled.
            holder.checkBox.setEnabled(false);
            holder.relativeLayout.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return this.examPaperList.size();
    }

    /**
     * Swaps the reference only; no change notification is posted here.
     */
    public void setExamPaperList(List<ExamPaper> examPaperList) {
        this.examPaperList = examPaperList;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.selectionChangeListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CheckBox checkBox;
        public RelativeLayout relativeLayout;

        public ViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.textView1);
            checkBox = v.findViewById(R.id.checkbox1);
            relativeLayout = v.findViewById(R.id.listItemLayout);
        }

    }

}
