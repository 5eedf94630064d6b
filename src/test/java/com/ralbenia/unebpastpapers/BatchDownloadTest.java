package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Job 7: the papers screen's "Download all" (multi-downloader dialog, Downloader2). */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    @Test
    public void paidUserDownloadsTheChosenPapersAndTheIconsRefresh() throws Exception {
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        MainActivity main = papers("Ordinary Level", "Physics");

        RecyclerView rows = openDownloadAll(main);
        View download = ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton);
        assertEquals("Paper 1\nPaper 1\n", AppHost.visibleText(rows));
        assertFalse(download.isEnabled());
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        assertTrue(download.isEnabled());
        download.performClick();
        press(DialogInterface.BUTTON_POSITIVE); // "Start download"

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> text(progress).contains("Download complete")));
        assertTrue(text(progress).contains("5/5\n100%"));
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(main.getFilesDir(), "ordinary-physics-2023-p1-insert.pdf").isFile());
        RecyclerView papers = main.findViewById(R.id.yearsRecyclerView);
        ImageView icon = papers.getChildAt(0).findViewById(R.id.imageView1);
        assertEquals(R.drawable.ic_cloud_done_black_24dp, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_download_all, 0);
        assertEquals("All files are already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeUserMayTickSixPapersAndCancelClearsThem() throws Exception {
        File data = AppHost.start();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject years = root.getAsJsonObject("mSubjects").getAsJsonObject("ordinary-biology").getAsJsonObject("examPapers");
        for (String year : new String[]{"2016", "2017", "2018", "2019"}) {
            years.add(year, years.getAsJsonArray("2022").deepCopy());
        }
        Files.write(data.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        MainActivity main = papers("Ordinary Level", "biology");

        RecyclerView rows = openDownloadAll(main);
        for (int i = 0; i < 7; i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            rows.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        assertEquals("You can select up to 6 papers at a time", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.checkbox1)).isChecked());

        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        rows = openDownloadAll(main);
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox1)).isChecked());
    }

    @Test
    public void freeUserGetsNoBatchDownloadWithoutAnAd() throws Exception {
        MainActivity main = papers("Ordinary Level", "Physics");
        View banner = main.findViewById(R.id.adContainerView);

        openDownloadAll(main).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        assertEquals("Watch a short video to unlock this download?", text(ShadowDialog.getLatestDialog()).split("\n")[0]);
        press(DialogInterface.BUTTON_NEUTRAL); // "No thanks"
        RecyclerView rows = openDownloadAll(main);
        assertFalse(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox1)).isChecked());

        rows.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE); // "Watch"
        assertTrue(AppHost.idleUntil(() -> "Ad failed to load".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, main.getFilesDir().list().length);
    }

    @Test
    public void notFoundIsShownWithDismissAndNotRetried() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = answering(hits, 404, null);
        Dialog progress = startPaidDownload(server);

        assertTrue(AppHost.idleUntil(() -> text(progress).startsWith("File not found")));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.dismissButton).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.retryButton).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, hits.get());
        server.stop(0);
    }

    @Test
    public void otherFailuresAreRetriedThenRetryUsesTheSecondURL() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        HttpServer server = answering(hits, 500, null);
        Dialog progress = startPaidDownload(server);

        assertTrue(advanceUntil(() -> progress.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE));
        assertTrue(text(progress).startsWith("Server error."));
        assertEquals(6, hits.get()); // the first try and five retries
        progress.findViewById(R.id.retryButton).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.idleUntil(() -> text(again).contains("Download complete")));
        assertTrue(new File(again.getContext().getFilesDir(), "ordinary-physics-2022-p1-answers.pdf").isFile());
        assertEquals(6, hits.get());
        server.stop(0);
    }

    @Test
    public void cancelStopsAndRemovesThePartialFile() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = answering(hits, 200, release);
        try {
            Dialog progress = startPaidDownload(server);
            assertTrue(AppHost.idleUntil(() -> text(progress).contains("\n8%"))); // 8 KB of 100 KB
            File partial = new File(progress.getContext().getFilesDir(), "ordinary-physics-2023-p1-paper.pdf");
            assertTrue(partial.isFile());

            progress.findViewById(R.id.cancelButton).performClick();
            assertEquals("Download canceled", ShadowToast.getTextOfLatestToast());
            assertFalse(partial.exists());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertEquals(1, hits.get());
            assertTrue(MySharedPreferences.getDownloadedFiles(progress.getContext()).isEmpty());
        } finally {
            release.countDown();
            server.stop(0);
        }
    }

    /** Main (disclaimer accepted) -> the grade -> the subject's papers. */
    static MainActivity papers(String grade, String subject) throws Exception {
        MainActivity main = AppHost.startMain();
        ShadowDialog.getLatestDialog().findViewById(R.id.dismissButton).performClick();
        row(main.findViewById(R.id.grades_recycler_view), grade).performClick();
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.subjects_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.subjects_recycler_view)).getChildCount() > 0));
        row(main.findViewById(R.id.subjects_recycler_view), subject).performClick();
        assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.yearsRecyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.yearsRecyclerView)).getChildCount() > 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the toolbar menu
        return main;
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleText(list.getChildAt(i)).equals(text + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.visibleText(list));
    }

    static String text(Dialog dialog) {
        return AppHost.visibleText(dialog.getWindow().getDecorView());
    }

    /** Points the sample config's first file URL at the given server; the second stays good. */
    static void useFirstURL(HttpServer server) throws Exception {
        File data = new File(System.getProperty("firestore.data"));
        String json = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        json = json.replaceFirst("\"baseFileURL1\": \"[^\"]*\"",
                "\"baseFileURL1\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/files/\"");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A file host on 127.0.0.1 that counts requests and answers every one with the status; with a
     * latch it sends the first 8 KB of a 100 KB file and then waits for the latch.
     */
    static HttpServer answering(AtomicInteger hits, int status, CountDownLatch release) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(status, release == null ? -1 : 100_000);
            if (release != null) {
                OutputStream body = exchange.getResponseBody();
                body.write(new byte[8192]);
                body.flush();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A paid user downloads both Physics papers with the first file URL on the given server. */
    private static Dialog startPaidDownload(HttpServer server) throws Exception {
        AppHost.start();
        useFirstURL(server);
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        MainActivity main = papers("Ordinary Level", "Physics");
        RecyclerView rows = openDownloadAll(main);
        rows.getChildAt(0).performClick();
        rows.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        return ShadowDialog.getLatestDialog();
    }

    private static RecyclerView openDownloadAll(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_download_all, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.downloads_recycler_view);
    }

    /** Clicks a button of the latest alert dialog; its handler runs on the main looper. */
    static void press(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run, a second at a time, until the condition holds (at most two minutes). */
    private static boolean advanceUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return condition.getAsBoolean();
    }
}
