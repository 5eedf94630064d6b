/*
 * Drives the ordinary-grade biology papers screen through MainActivity and checks its rows, answer
 * markers, download icons, tap-to-open, analytics and back navigation. openBiology starts the main
 * screen, opens the grade, taps the subject and returns the papers list. Each test then reads rows
 * by child index; indices 1 and 4 are the year headers, which have no text. Downloads are stored
 * through MySharedPreferences before the screen opens, so the adapter binds with them. The
 * AnalyticsEvents shadow stands in for FirebaseAnalytics.logEvent across the whole class and
 * records into one static list.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralbenia.unebpastpapers.adapters.ExamItemsAdapter;
import com.ralbenia.unebpastpapers.fragments.SubjectsFragment;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A subject's exam papers (ExamPapersFragment, ExamPaperAdapter). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExamPapersTest.AnalyticsEvents.class)
public class ExamPapersTest {
    /** Records the events the app logs; the measurement service cannot start under the host. */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsEvents {
        /**
         * Static, so every shadow instance and every test writes to the same list; the analytics
         * test clears it before opening a subject.
         */
        static final List<String> logged = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Each entry is the event name, a space and the subject_name parameter, for example
            // "subject_accessed ordinary-biology"; a bundle without that key gives "null" after
            // the space.
            logged.add(name + " " + params.getString("subject_name"));
        }
    }

    /**
     * Set by openBiology; the intent, title and back checks read it afterwards.
     */
    private MainActivity main;

    /** Opens ordinary biology: 2023 Paper 1 (answers), 2022 Paper 1 (answers) and Paper 2 (none). */
    private RecyclerView openBiology() throws Exception {
        main = AppHost.startMain();
        Browse.openGrade(main, "Ordinary Level");
        Browse.tap(main, R.id.subjects_recycler_view, "biology");
        // Returned without waiting for rows, unlike Browse.openSubject, after the 500 ms idle that
        // Browse.tap has already run.
        return Browse.list(main, R.id.yearsRecyclerView);
    }

    /**
     * Only VISIBLE counts as having answers; INVISIBLE and GONE both read as none.
     */
    private static boolean answersMarker(View row) {
        return row.findViewById(R.id.imageView2).getVisibility() == View.VISIBLE;
    }

    private static int downloadIcon(View row) {
        // Robolectric's drawable shadow records the resource id it was inflated from, so icons
        // compare as R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void papersShowNewestYearFirstEachHeaderAfterItsPapersAndOpenOnTap() throws Exception {
        RecyclerView papers = openBiology();

        // The 2023 header (row 1) and the 2022 header (row 4) follow their papers and show no
        // text. Row 0 is therefore 2023 Paper 1, and rows 2 and 3 are 2022's papers.
        assertEquals(Arrays.asList("Paper 1", "", "Paper 1", "Paper 2", ""), Browse.rows(papers));
        // Only the paper rows 0, 2 and 3 are checked, because the headers carry no marker.
        assertEquals(Arrays.asList(true, true, false),
                Arrays.asList(answersMarker(papers.getChildAt(0)), answersMarker(papers.getChildAt(2)), answersMarker(papers.getChildAt(3))));

        papers.getChildAt(0).performClick();
        // The shadow captures the intent instead of launching it, so the opened screen is checked
        // from the intent alone.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewExamActivity.class.getName(), opened.getComponent().getClassName());
        // The paper travels as a Parcelable extra under "examPaper"; a year of 2023 shows that the
        // top row is the newest.
        ExamPaper paper = opened.getParcelableExtra("examPaper");
        assertEquals("2023 Paper 1", paper.getExamYear() + " " + paper.getExamPaperName());
    }

    @Test
    public void downloadIconShowsNoneSomeOrAllOfAPapersMaterialsAndAnswers() throws Exception {
        // Stored as downloaded: 2023 Paper 1's paper but not its answers, 2022 Paper 1's paper and
        // answers, nothing of 2022 Paper 2.
        for (String slug : new String[]{"ordinary-biology-2023-p1-paper", "ordinary-biology-2022-p1-paper", "ordinary-biology-2022-p1-answers"}) {
            // Each slug is saved as a Document with no name. Which of a paper's slugs are stored
            // decides its icon.
            MySharedPreferences.saveDownloadedFile(RuntimeEnvironment.getApplication(), new Document(null, slug));
        }

        RecyclerView papers = openBiology();

        // Row 0 has its paper but not its answers (some), row 2 has both (all) and row 3 has
        // nothing (none). That gives cloud, cloud done and cloud queue, in that order.
        assertEquals(Arrays.asList(R.drawable.ic_cloud_black_24dp, R.drawable.ic_cloud_done_black_24dp, R.drawable.ic_cloud_queue_black_24dp),
                Arrays.asList(downloadIcon(papers.getChildAt(0)), downloadIcon(papers.getChildAt(2)), downloadIcon(papers.getChildAt(3))));
    }

    @Test
    public void examItemsAdapterShowsNoneDownloadedAgainOnceAPapersFilesAreDeleted() {
        Document file = new Document(null, "ordinary-biology-2022-p2-paper");
        ExamPaper paper = new ExamPaper("ordinary", "ordinary-biology", "2022", "Paper 2", "ordinary-biology-2022-p2",
                Collections.singletonList(file), Collections.emptyList(), Collections.emptyList());
        // Gives the application the app theme so that the row inflates with themed attributes.
        ContextThemeWrapper screen = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ExamItemsAdapter adapter = new ExamItemsAdapter(screen, Collections.singletonList(paper));
        // The FrameLayout parent only supplies layout params. The holder is never attached to a
        // RecyclerView and is bound by hand.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(screen), adapter.getItemViewType(0));
        // This payload limits each bind to the download status. Binding twice with it shows that
        // the icon follows the stored state both ways.
        List<Object> statusOnly = Collections.singletonList("PAYLOAD_DOWNLOAD_STATUS");

        MySharedPreferences.saveDownloadedFile(RuntimeEnvironment.getApplication(), file);
        adapter.onBindViewHolder(row, 0, statusOnly);
        assertEquals(R.drawable.ic_cloud_done_black_24dp, downloadIcon(row.itemView));
        // Removing the paper's only file sends the icon back to cloud queue, the none-downloaded
        // state.
        MySharedPreferences.removeDownloadedFile(RuntimeEnvironment.getApplication(), file);
        adapter.onBindViewHolder(row, 0, statusOnly);
        assertEquals(R.drawable.ic_cloud_queue_black_24dp, downloadIcon(row.itemView));
    }

    @Test
    public void openingASubjectLogsTheAnalyticsEvent() throws Exception {
        // Drops events that earlier tests left in the static list.
        AnalyticsEvents.logged.clear();

        openBiology();

        // Exactly one event is logged, so opening the grade logs nothing through logEvent.
        assertEquals(Collections.singletonList("subject_accessed ordinary-biology"), AnalyticsEvents.logged);
    }

    @Test
    public void backReturnsToTheSubjectsWithTheGradeAsTitle() throws Exception {
        openBiology();
        // The papers screen takes the subject slug as its title, not the display name.
        assertEquals("ordinary-biology", Browse.title(main));

        Browse.back(main);

        // Back pops the papers and leaves SubjectsFragment on top, with the grade name as the
        // title again.
        assertEquals(SubjectsFragment.class, Browse.current(main).getClass());
        assertEquals("Ordinary Level", Browse.title(main));
    }
}
