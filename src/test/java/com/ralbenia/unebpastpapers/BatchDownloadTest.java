/*
 * Robolectric tests of the papers screen's download-all dialog. They cover choosing papers, the
 * six-paper limit for free users, the rewarded ad a free user watches first, and the progress
 * dialog's complete, not-found, retry and cancel states. A further test checks that completion is
 * still reported after the papers screen has closed. Failure cases point the first file URL at an
 * AppHost.answering server that returns a chosen status and counts requests, while the second URL
 * stays on the stub file server. openDownloadAll and startPaidDownload carry the shared setup, and
 * advanceUntil pushes the clock past retry delays.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The papers screen's "Download all" (multi-downloader dialog, MultiDownloader). */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    @Test
    public void paidUserDownloadsTheChosenPapersAndTheIconsRefresh() throws Exception {
        // Saved before the screen opens, so no ad prompt comes between choosing and downloading.
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        MainActivity main = Browse.papers("Ordinary Level", "Physics");

        RecyclerView rows = openDownloadAll(main);
        View download = ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton);
        // Each row's only shown text is its paper name, and both Physics papers are named Paper 1;
        // with nothing ticked the download button is disabled.
        assertEquals("Paper 1\nPaper 1\n", AppHost.visibleText(rows));
        assertFalse(download.isEnabled());
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        assertTrue(download.isEnabled());
        download.performClick();
        Browse.press(DialogInterface.BUTTON_POSITIVE); // "Start download"

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> AppHost.visibleText(progress).contains("Download complete")));
        // Row 0 has three files (the last test waits for three) and row 1 has two, so the counter
        // ends at 5/5 and 100%.
        assertTrue(AppHost.visibleText(progress).contains("5/5\n100%"));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(main.getFilesDir(), "ordinary-physics-2023-p1-insert.pdf").isFile());
        RecyclerView papers = main.findViewById(R.id.yearsRecyclerView);
        ImageView icon = papers.getChildAt(0).findViewById(R.id.imageView1);
        // The first paper row's icon is checked by the resource it was created from, showing the
        // list refreshed after the download.
        assertEquals(R.drawable.ic_cloud_done_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Browse.menu(main, R.id.action_download_all);
        // With every file already present the menu item only shows this toast.
        assertEquals("All files are already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeUserMayTickSixPapersAndCancelClearsThem() throws Exception {
        // Four more years copy 2022's papers, so biology lists enough rows to try a seventh tick.
        AppHost.edit(AppHost.start(), root -> {
            JsonObject years = root.getAsJsonObject("mSubjects").getAsJsonObject("ordinary-biology").getAsJsonObject("examPapers");
            for (String year : new String[]{"2016", "2017", "2018", "2019"}) {
                years.add(year, years.getAsJsonArray("2022").deepCopy());
            }
        });
        MainActivity main = Browse.papers("Ordinary Level", "biology");

        RecyclerView rows = openDownloadAll(main);
        for (int i = 0; i < 7; i++) {
            // Rows below the visible area are scrolled in and laid out before their holder is
            // fetched, since an unbound position gives no view holder.
            rows.scrollToPosition(i);
            AppHost.idle(50);
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        assertEquals("You can select up to 6 papers at a time", ShadowToast.getTextOfLatestToast());
        // The seventh tick is refused with a toast and its box stays clear, six being the
        // free-user limit.
        assertFalse(((CheckBox) rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.checkbox1)).isChecked());

        // Cancel closes the dialog, and reopening it shows the earlier ticks gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        rows = openDownloadAll(main);
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox1)).isChecked());
    }

    @Test
    public void freeUserWatchesAnAdThenDownloadsTheChosenPapers() throws Exception {
        MainActivity main = Browse.papers("Ordinary Level", "Physics");

        openDownloadAll(main).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        // The first shown line of the prompt that appears for a free user.
        assertEquals("Watch a short video to unlock this download?", AppHost.visibleText(ShadowDialog.getLatestDialog()).split("\n")[0]);
        // Declining the ad also clears the choice, as the reopened list shows.
        Browse.press(DialogInterface.BUTTON_NEUTRAL); // "No thanks"
        RecyclerView rows = openDownloadAll(main);
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox1)).isChecked());

        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        Browse.press(DialogInterface.BUTTON_POSITIVE); // "Watch"
        assertTrue(AppHost.idleUntil(() -> "Reward granted".equals(ShadowToast.getTextOfLatestToast())));
        // The reward alone writes nothing; files come only after the user confirms the download.
        assertEquals(0, main.getFilesDir().list().length);
        Browse.press(DialogInterface.BUTTON_POSITIVE); // "Start download"

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> AppHost.visibleText(progress).contains("Download complete")));
        // A free user's progress dialog shows a native ad view.
        assertEquals(View.VISIBLE, progress.findViewById(R.id.native_ad_view).getVisibility());
        assertTrue(new File(main.getFilesDir(), "ordinary-physics-2023-p1-paper.pdf").isFile());
        ImageView icon = ((RecyclerView) main.findViewById(R.id.yearsRecyclerView)).getChildAt(0).findViewById(R.id.imageView1);
        assertEquals(R.drawable.ic_cloud_done_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notFoundIsShownWithDismissAndNotRetried() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Every request gets 404 with no body; a null latch ends each response at once.
        HttpServer server = AppHost.answering(hits, 404, null);
        Dialog progress = startPaidDownload(server);

        assertTrue(AppHost.idleUntil(() -> AppHost.visibleText(progress).startsWith("File not found")));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.dismissButton).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.retryButton).getVisibility());
        // A minute of clock time passes and the server still saw one request, so not-found ends
        // the download without retries.
        AppHost.idle(60_000);
        assertEquals(1, hits.get());
        server.stop(0);
    }

    @Test
    public void otherFailuresAreRetriedThenRetryUsesTheSecondURL() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = AppHost.answering(hits, 500, null);
        Dialog progress = startPaidDownload(server);

        // Retries are spaced in time, so the clock is moved a second at a time until the retry
        // button shows.
        assertTrue(advanceUntil(() -> progress.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE));
        assertTrue(AppHost.visibleText(progress).startsWith("Server error."));
        assertEquals(6, hits.get()); // the first try and five retries
        // Retry opens a new progress dialog that uses the second URL, still on the stub file
        // server, so it completes and the 500 server sees no more requests.
        progress.findViewById(R.id.retryButton).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> AppHost.visibleText(again).contains("Download complete")));
        assertTrue(new File(again.getContext().getFilesDir(), "ordinary-physics-2022-p1-answers.pdf").isFile());
        assertEquals(6, hits.get());
        server.stop(0);
    }

    @Test
    public void cancelStopsAndRemovesThePartialFile() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // With a latch the server sends 8 KB of a 100 KB body and then holds the connection open,
        // keeping the download part-way.
        HttpServer server = AppHost.answering(hits, 200, release);
        try {
            Dialog progress = startPaidDownload(server);
            assertTrue(AppHost.idleUntil(() -> AppHost.visibleText(progress).contains("\n8%"))); // 8 KB of 100 KB
            File partial = new File(progress.getContext().getFilesDir(), "ordinary-physics-2023-p1-paper.pdf");
            // The partial file already has its final name in the files directory.
            assertTrue(partial.isFile());

            progress.findViewById(R.id.cancelButton).performClick();
            assertEquals("Download canceled", ShadowToast.getTextOfLatestToast());
            // Cancel deletes that partial file at once.
            assertFalse(partial.exists());
            AppHost.idle(60_000);
            // Even after a minute of clock time there is no second request, and no file is
            // recorded as downloaded.
            assertEquals(1, hits.get());
            assertTrue(MySharedPreferences.getDownloadedFiles(progress.getContext()).isEmpty());
        } finally {
            // Counting down frees the server thread waiting in await whether or not an assertion
            // failed, before the server is stopped.
            release.countDown();
            server.stop(0);
        }
    }

    @Test
    public void aDownloadEndingAfterThePapersScreenClosedStillReportsCompletion() throws Exception {
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        MainActivity main = Browse.papers("Ordinary Level", "Physics");
        openDownloadAll(main).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        Browse.press(DialogInterface.BUTTON_POSITIVE); // "Start download"
        // The three files arrive while the main looper holds the completion back.
        for (int i = 0; i < 200 && MySharedPreferences.getDownloadedFiles(main).size() < 3; i++) {
            // Real time passes, up to 200 × 50 ms, while the download thread writes the files and
            // the main looper is not idled.
            Thread.sleep(50);
        }
        Thread.sleep(200);

        // Going back lets the main looper run, and the completion held back earlier still shows
        // its toast after the papers screen is gone.
        Browse.back(main);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
    }

    /** A paid user downloads both Physics papers with the first file URL on the given server. */
    private static Dialog startPaidDownload(HttpServer server) throws Exception {
        // The first file URL goes to the test server before the app loads its data.
        AppHost.useFirstURL(server);
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        MainActivity main = Browse.papers("Ordinary Level", "Physics");
        RecyclerView rows = openDownloadAll(main);
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        // Presses the positive button ("Start download"); being paid, the user sees no ad prompt,
        // so this starts the download and the progress dialog becomes the latest one.
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog();
    }

    private static RecyclerView openDownloadAll(MainActivity main) {
        Browse.menu(main, R.id.action_download_all);
        // The list is looked up in the latest dialog, which is the one the menu item just opened.
        return ShadowDialog.getLatestDialog().findViewById(R.id.downloads_recycler_view);
    }

    /** Lets the clock run, a second at a time, until the condition holds (at most two minutes). */
    private static boolean advanceUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 120 steps of one clock second each, two minutes in all; the 50 ms real sleep
        // gives background threads time to act between steps.
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppHost.idle(1000);
        }
        // Checked once more so a condition met on the last step still counts.
        return condition.getAsBoolean();
    }
}
