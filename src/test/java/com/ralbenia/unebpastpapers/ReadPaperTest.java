/*
 * Opens papers from the Ordinary Level Physics list in ViewExamActivity and checks what follows:
 * the download into the files directory, one tab per document, the answers sheet with free,
 * ad-gated and paid paths, full screen, the one-time tip, deletion, and 404 and 403 replies from a
 * local HttpServer. open() taps a row and takes the activity it starts. shown() waits until the
 * fragment container holds a given fragment type. sheet() and tab() drive and read the answers
 * bottom sheet. The 404 test reads the feedback documents from the data file returned by
 * AppHost.start.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ralbenia.unebpastpapers.fragments.DocumentFragment;
import com.ralbenia.unebpastpapers.fragments.ViewAnswersFragment;
import com.ralbenia.unebpastpapers.fragments.ViewExamPaperFragment;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/** A tapped paper opens in ViewExamActivity with its pages, answers, full screen and delete. */
@RunWith(RobolectricTestRunner.class)
public class ReadPaperTest {
    /**
     * Matched against the visible text of the screen to detect the full-screen tip snackbar.
     */
    private static final String TIP = "Tap screen to enter/exit fullscreen mode";

    @Test
    public void aTappedPaperIsDownloadedThenShownOneTabPerDocument() throws Exception {
        // Row 0 is the 2023 paper 1, as the file names checked below show.
        MainActivity main = Browse.papers("Ordinary Level", "Physics");
        ViewExamActivity exam = open(main, 0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar)); // Downloader's dialog

        Fragment paper = shown(exam, ViewExamPaperFragment.class);
        TabLayout tabs = exam.findViewById(R.id.tab_layout);
        assertEquals("Question Paper", tabs.getTabAt(0).getText().toString());
        assertEquals("Insert", tabs.getTabAt(1).getText().toString());
        assertEquals(2, tabs.getTabCount());
        // The page fragments are added only after the download, so the test waits for both pages.
        assertTrue(AppHost.idleUntil(() -> paper.getChildFragmentManager().getFragments().size() == 2));
        for (Fragment page : paper.getChildFragmentManager().getFragments()) {
            assertTrue(page instanceof DocumentFragment && page.getView() instanceof PDFView);
        }
        // The insert is saved in the files directory under its document name.
        assertTrue(new File(exam.getFilesDir(), "ordinary-physics-2023-p1-insert.pdf").isFile());
        assertEquals(View.VISIBLE, exam.findViewById(R.id.button_answers).getVisibility());
        assertFalse(exam.isFinishing());

        exam.getOnBackPressedDispatcher().onBackPressed();
        Dialog before = ShadowDialog.getLatestDialog();
        ViewExamActivity again = open(main, 0);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ViewExamPaperFragment);
        // The latest dialog is still the earlier one, so a paper already on disk reopens without a
        // new download dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void answersWithoutDetailedAnswersOpenAsTabsAndBackReturnsToThePaper() throws Exception {
        ViewExamActivity exam = open(Browse.papers("Ordinary Level", "Physics"), 2); // 2022
        shown(exam, ViewExamPaperFragment.class);
        // For this paper the answers button opens the answers directly as tabs, with no sheet in
        // between.
        exam.findViewById(R.id.button_answers).performClick();
        Fragment answers = shown(exam, ViewAnswersFragment.class);
        assertEquals("Answers", ((TabLayout) answers.getView().findViewById(R.id.tab_layout)).getTabAt(0).getText().toString());

        // Back pops the answers and shows the paper again instead of closing the screen.
        exam.getOnBackPressedDispatcher().onBackPressed();
        shown(exam, ViewExamPaperFragment.class);
        assertFalse(exam.isFinishing());
    }

    @Test
    public void theAnswersSheetOpensShortAnswersAndDetailedOnesAfterAFreeUserWatchesAnAd() throws Exception {
        ViewExamActivity exam = open(Browse.papers("Ordinary Level", "Physics"), 0);
        shown(exam, ViewExamPaperFragment.class);
        // relativeLayout1 opens the short answers with no ad prompt.
        sheet(exam, R.id.relativeLayout1);
        assertEquals("Answers", tab(shown(exam, ViewAnswersFragment.class)));
        exam.getOnBackPressedDispatcher().onBackPressed();

        // relativeLayout2 asks a free user to watch an ad before the detailed answers open.
        sheet(exam, R.id.relativeLayout2);
        assertEquals("Watch a short video to unlock this download?\nNo thanks\nWatch\n", AppHost.visibleText(ShadowDialog.getLatestDialog()));
        Browse.press(DialogInterface.BUTTON_POSITIVE); // "Watch"
        // The reward is confirmed by a toast, and only after that does the second positive button
        // start the download.
        assertTrue(AppHost.idleUntil(() -> "Reward granted".equals(ShadowToast.getTextOfLatestToast())));
        Browse.press(DialogInterface.BUTTON_POSITIVE); // "Start download"
        assertEquals("Detailed Answers", tab(shown(exam, ViewAnswersFragment.class)));
        assertTrue(new File(exam.getFilesDir(), "ordinary-physics-2023-p1-detailed-answers.pdf").isFile());
    }

    @Test
    public void aPaidUserOpensDetailedAnswersAtOnce() throws Exception {
        // Saved before the screen opens, so the sheet treats the user as paid and skips the ad
        // prompt.
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        ViewExamActivity exam = open(Browse.papers("Ordinary Level", "Physics"), 0);
        shown(exam, ViewExamPaperFragment.class);
        sheet(exam, R.id.relativeLayout2);
        // No wait for the fragment: sheet()'s idling is already enough for the detailed answers to
        // be in the container.
        assertEquals("Detailed Answers", tab(exam.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
    }

    @Test
    public void fullScreenHidesTheBarsAndTheBannerAndTheTipShowsOnce() throws Exception {
        MainActivity main = Browse.papers("Ordinary Level", "Physics");
        ViewExamActivity exam = open(main, 0);
        View banner = exam.findViewById(R.id.adContainerView);
        assertEquals(View.GONE, banner.getVisibility()); // while the paper downloads
        // The tab strip is looked up inside the fragment's view and the app bar from the activity,
        // although both use the id linearLayout1.
        View tabStrip = shown(exam, ViewExamPaperFragment.class).getView().findViewById(R.id.linearLayout1);
        View appBar = exam.findViewById(R.id.linearLayout1);
        View content = exam.findViewById(android.R.id.content);
        // The snackbar slides in over frames, so the clock runs a frame at a time until it shows.
        assertTrue(AppHost.idleUntil(() -> { AppHost.idle(16); return AppHost.visibleText(content).contains(TIP); }));
        assertEquals(View.GONE, banner.getVisibility()); // while the tip shows
        // Dismissing the tip is what lets the banner come back.
        clickText(content, "OK");
        assertTrue(AppHost.idleUntil(() -> banner.getVisibility() == View.VISIBLE));

        // Entering full screen hides the app bar, the tab strip and the banner; leaving it
        // restores all three.
        exam.enterFullScreen();
        assertEquals(View.GONE, appBar.getVisibility());
        assertEquals(View.GONE, tabStrip.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
        exam.exitFullScreen();
        assertEquals(View.VISIBLE, appBar.getVisibility());
        assertEquals(View.VISIBLE, tabStrip.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());

        exam.getOnBackPressedDispatcher().onBackPressed();
        // Another paper, row 2, opened later in the same run must not show the tip again.
        ViewExamActivity next = open(main, 2);
        shown(next, ViewExamPaperFragment.class);
        assertFalse(AppHost.visibleText(next.findViewById(android.R.id.content)).contains(TIP));
    }

    @Test
    public void deleteRemovesThePapersFilesAndMarksAndClosesTheScreen() throws Exception {
        ViewExamActivity exam = open(Browse.papers("Ordinary Level", "Physics"), 0);
        shown(exam, ViewExamPaperFragment.class);
        // Exactly two files are on disk before deleting.
        assertEquals(2, exam.getFilesDir().list().length);

        Browse.menu(exam, R.id.action_delete);
        assertEquals("Delete the downloaded files of this exam?\nCancel\nDelete\n", AppHost.visibleText(ShadowDialog.getLatestDialog()));
        // Confirming must empty the files directory, clear the recorded downloads and finish the
        // screen.
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, exam.getFilesDir().list().length);
        assertTrue(MySharedPreferences.getDownloadedFiles(exam).isEmpty());
        assertTrue(exam.isFinishing());
    }

    @Test
    public void aMissingFileSendsOneBrokenLinkFeedbackIn12Hours() throws Exception {
        // start() returns the data file that feedback() reads.
        File data = AppHost.start();
        // A local server that answers 404; a fresh counter and a null body are passed along to
        // AppHost.
        HttpServer server = AppHost.answering(new AtomicInteger(), 404, null);
        AppHost.useFirstURL(server);
        MainActivity main = Browse.papers("Ordinary Level", "Physics");
        open(main, 0);
        assertTrue(AppHost.idleUntil(() -> "File not found".equals(ShadowToast.getTextOfLatestToast())));
        // Waits for exactly one feedback document to be written after the failed download.
        assertTrue(AppHost.idleUntil(() -> feedback(data).size() == 1));
        JsonObject sent = feedback(data).entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("Broken Link", sent.get("category").getAsString());
        // The message carries the name of the document that could not be fetched.
        assertEquals("ordinary-physics-2023-p1-paper", sent.get("message").getAsString());
        // The date is today's, formatted as day-month-year with dashes.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(new Date()), sent.get("date").getAsString());
        assertEquals("Version 1.1.3", sent.get("appVersion").getAsString());
        assertEquals("Android " + Build.VERSION.RELEASE, sent.get("platform").getAsString());

        // Clearing toasts makes the wait below depend on a new File not found toast.
        ShadowToast.reset();
        open(main, 0);
        assertTrue(AppHost.idleUntil(() -> "File not found".equals(ShadowToast.getTextOfLatestToast())));
        // The pause gives any second feedback write time to land, so a count still at 1 shows the
        // repeat was not reported.
        Thread.sleep(500);
        assertEquals(1, feedback(data).size());
        server.stop(0);
    }

    @Test
    public void aForbiddenFileIsReportedAndTheBannerComesBack() throws Exception {
        HttpServer server = AppHost.answering(new AtomicInteger(), 403, null);
        AppHost.useFirstURL(server);
        ViewExamActivity exam = open(Browse.papers("Ordinary Level", "Physics"), 0);
        View banner = exam.findViewById(R.id.adContainerView);
        // A 403 must show the message both as a toast and at the start of a dialog.
        assertTrue(AppHost.idleUntil(() -> ShadowToast.showedToast("Access denied to this file.")));
        assertTrue(AppHost.visibleText(ShadowDialog.getLatestDialog()).startsWith("Access denied to this file."));
        // After the error the banner becomes visible again.
        assertTrue(AppHost.idleUntil(() -> banner.getVisibility() == View.VISIBLE));
        server.stop(0);
    }

    /** Taps the paper row at the position and starts the screen it asks for. */
    private static ViewExamActivity open(MainActivity main, int position) {
        ((RecyclerView) main.findViewById(R.id.yearsRecyclerView)).getChildAt(position).performClick();
        // Returns the ViewExamActivity that the click started from main.
        return AppHost.next(main, ViewExamActivity.class);
    }

    /**
     * Waits until the container holds a fragment of the given type, fails the test if it never
     * does, and returns that fragment cast.
     */
    private static <T extends Fragment> T shown(ViewExamActivity exam, Class<T> type) throws Exception {
        assertTrue(AppHost.idleUntil(() -> type.isInstance(exam.getSupportFragmentManager().findFragmentById(R.id.fragment_container))));
        return type.cast(exam.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /** Taps the Answers button, then the row of the bottom sheet. */
    private static void sheet(ViewExamActivity exam, int row) {
        // Each idle(0) lets pending work run, first so the sheet appears and then so the chosen
        // row takes effect.
        exam.findViewById(R.id.button_answers).performClick();
        AppHost.idle(0);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        AppHost.idle(0);
    }

    /**
     * The first tab's title tells the plain Answers apart from Detailed Answers.
     */
    private static String tab(Fragment answers) {
        return ((TabLayout) answers.getView().findViewById(R.id.tab_layout)).getTabAt(0).getText().toString();
    }

    /**
     * Walks the views depth first and clicks every TextView whose text equals text exactly; every
     * match is clicked, not only the first.
     */
    private static void clickText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The documents written to mFeedback in the Firestore data file. */
    private static JsonObject feedback(File data) {
        JsonObject root = AppHost.stored(data);
        // A data file without mFeedback gives an empty object, so size() reads 0 while the tests
        // wait.
        return root.has("mFeedback") ? root.getAsJsonObject("mFeedback") : new JsonObject();
    }
}
