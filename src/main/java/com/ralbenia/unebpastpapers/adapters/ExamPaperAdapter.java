/*
 * Shows exam papers and year header rows in one RecyclerView by keeping a single list of Object
 * that holds both ExamPaper and ExamYear entries. A constructor or setter fills that list.
 * getItemViewType maps each entry to a header or paper row type, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder fills paper rows with the title, a download status icon
 * read from MySharedPreferences, and an answers icon. Tapping a paper row passes the paper to
 * MainActivity.viewExam when the context is a MainActivity.
 */
package com.ralbenia.unebpastpapers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.models.ExamYear;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ExamPaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; any entry that is not an
     * ExamYear gets the paper type.
     */
    private static final int VIEW_TYPE_YEAR = 0;
    private static final int VIEW_TYPE_PAPER = 1;

    private final Context mContext;
    private List<Object> items;  // mixed list: ExamYear and ExamPaper

    // --- Builds the mixed list from plain papers, inserting year headers ---
    public ExamPaperAdapter(Context context, List<ExamPaper> examPaperList) {
        this.mContext = context;
        this.items = buildItemsFromPapers(examPaperList);
        setHasStableIds(false);
    }

    // --- Takes an already mixed list of papers and year headers ---
    public ExamPaperAdapter(Context context, List<Object> mixedItems, boolean useMixed) {
        this.mContext = context;
        // Copies the caller's list so later changes to it do not alter the rows; a null list gives
        // an empty adapter. The boolean argument only selects this overload.
        this.items = mixedItems != null ? new ArrayList<>(mixedItems) : new ArrayList<>();
        setHasStableIds(false);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_YEAR) {
            View v = inflater.inflate(R.layout.recyclerview_exam_year_divider, parent, false);
            return new YearViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.recyclerview_exam_paper_item, parent, false);
            return new PaperViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);

        if (holder instanceof PaperViewHolder && item instanceof ExamPaper) {
            ExamPaper paper = (ExamPaper) item;
            PaperViewHolder vh = (PaperViewHolder) holder;
            // Not recyclable, so RecyclerView keeps this view out of its shared pool instead of
            // reusing it for another position.
            vh.setIsRecyclable(false);
            vh.title.setText(paper.getExamPaperName());

            vh.relativeLayout.setOnClickListener(v -> {
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).viewExam(paper);
                }
            });

            // --- download status icon ---
            int downloadedCount = 0;
            // Counts the paper's documents that MySharedPreferences reports as downloaded, and the
            // count picks one of three icons. Example: 3 of 3 shows the done cloud, 2 of 3 the
            // plain cloud, and 0 of 3 the queued cloud.
            for (Document doc : paper.getExamMaterialsAndAnswers()) {
                if (MySharedPreferences.isFileDownloaded(mContext, doc)) {
                    downloadedCount++;
                }
            }

            // The downloadedCount > 0 test sends a paper with no documents to the queued icon;
            // otherwise 0 == 0 would match the all-downloaded case.
            if (downloadedCount > 0 && downloadedCount == paper.getExamMaterialsAndAnswers().size()) {
                vh.cloudIcon.setImageResource(R.drawable.ic_cloud_done_black_24dp);
            } else if (downloadedCount > 0) {
                vh.cloudIcon.setImageResource(R.drawable.ic_cloud_black_24dp);
            } else {
                vh.cloudIcon.setImageResource(R.drawable.ic_cloud_queue_black_24dp);
            }

            // GONE rather than INVISIBLE, so a paper with a null or empty answers list leaves no
            // gap in the row.
            if (paper.getAnswers() != null && !paper.getAnswers().isEmpty()) {
                vh.answersIcon.setVisibility(View.VISIBLE);
            } else {
                vh.answersIcon.setVisibility(View.GONE);
            }

        } else if (holder instanceof YearViewHolder) {
            holder.setIsRecyclable(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        return (o instanceof ExamYear) ? VIEW_TYPE_YEAR : VIEW_TYPE_PAPER;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // --- rebuild the items from a plain ExamPaper list ---
    public void setExamPaperList(List<ExamPaper> examPaperList) {
        // Rebuilds the headers from a plain list and redraws with notifyDataSetChanged, since
        // every row position may shift.
        this.items = buildItemsFromPapers(examPaperList);
        notifyDataSetChanged();
    }

    // --- allow callers to set mixed items directly ---
    public void setItems(List<Object> mixedItems) {
        this.items = mixedItems != null ? new ArrayList<>(mixedItems) : new ArrayList<>();
        notifyDataSetChanged();
    }

    // --- build mixed list by inserting year headers ---
    private static List<Object> buildItemsFromPapers(List<ExamPaper> papers) {
        List<Object> out = new ArrayList<>();
        if (papers == null || papers.isEmpty()) return out;

        for (int i = 0; i < papers.size(); i++) {
            ExamPaper current = papers.get(i);
            out.add(current);

            String currYear = current.getExamYear();
            String nextYear = (i + 1 < papers.size()) ? papers.get(i + 1).getExamYear() : null;

            // if it's the last item OR the next item has a different year, insert a year header here
            if (i == papers.size() - 1 || !eq(currYear, nextYear)) {
                out.add(new ExamYear(currYear));
            }
        }
        return out;
    }

    /**
     * Null-safe equality: two null years count as equal, so papers without a year still form one
     * run.
     */
    private static boolean eq(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    // --- ViewHolders ---
    public static class YearViewHolder extends RecyclerView.ViewHolder {
        public YearViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class PaperViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cloudIcon;
        public ImageView answersIcon;
        public RelativeLayout relativeLayout;

        public PaperViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.textView1);
            this.cloudIcon = itemView.findViewById(R.id.imageView1);
            this.answersIcon = itemView.findViewById(R.id.imageView2);
            this.relativeLayout = itemView.findViewById(R.id.listItemLayout);
        }
    }
}
