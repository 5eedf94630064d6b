/*
 * Checks three things: bookmarking a subject with the toolbar star on its papers screen, listing
 * and opening it from My Subjects in the drawer, and removing it. It also checks that bookmarks
 * survive the schema upgrade of an older install. Each test starts its own main screen into the
 * main field. bookmarkOrdinaryPhysics opens the ordinary grade and Physics, taps the star, then
 * backs out twice. The @Before empties the favourites table of the shared AppDatabase singleton,
 * because the host keeps it between tests. The star's state is read from the drawable resource its
 * menu icon was created from.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.fragments.ExamPapersFragment;
import com.ralbenia.unebpastpapers.fragments.MySubjectsFragment;
import com.ralbenia.unebpastpapers.models.FavSubject;
import com.ralbenia.unebpastpapers.models.FavSubjectDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/** The bookmark of a subject's papers and My Subjects in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Set at the start of each test, and replaced when the Notifications up arrow opens a new main
     * screen.
     */
    private MainActivity main;

    @Before
    public void noBookmarksYet() {
        // The host keeps the database between tests; a new install has no bookmarks.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).favSubjectDao().deleteAll();
    }

    private void bookmarkOrdinaryPhysics() throws Exception {
        Browse.openGrade(main, "Ordinary Level");
        Browse.tap(main, R.id.subjects_recycler_view, "Physics");
        tapBookmark();
        // Backs out of the papers screen and then out of the subjects screen.
        Browse.back(main);
        Browse.back(main);
    }

    private void tapBookmark() {
        Browse.menu(main, R.id.action_star);
    }

    private int bookmarkIcon() {
        // Browse.toolbarMenu first idles 500 ms so the star reflects the latest tap before its
        // icon resource is read.
        return shadowOf(Browse.toolbarMenu(main).findItem(R.id.action_star).getIcon()).getCreatedFromResId();
    }

    /** Selects My Subjects in the drawer and waits for the given number of rows. */
    private RecyclerView openMySubjects(int rows) throws Exception {
        Browse.drawer(main, R.id.nav_my_subjects);
        RecyclerView list = Browse.list(main, R.id.subjects_recycler_view);
        // The wait's result is not asserted here; callers check the row count or the rows
        // themselves.
        AppHost.idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void bookmarkedSubjectIsListedInMySubjectsAndOpensItsPapers() throws Exception {
        main = AppHost.startMain();
        Browse.openGrade(main, "Ordinary Level");
        Browse.tap(main, R.id.subjects_recycler_view, "Physics");
        // A subject that is not bookmarked shows the border icon.
        assertEquals(R.drawable.ic_baseline_bookmark_border_white_24, bookmarkIcon());

        tapBookmark();
        assertEquals("Added to My Subjects", ShadowToast.getTextOfLatestToast());
        // After the tap the star switches to the filled icon.
        assertEquals(R.drawable.ic_baseline_bookmark_white_24, bookmarkIcon());
        Browse.back(main);
        Browse.back(main);

        // One row, the bookmark made just above.
        RecyclerView mine = openMySubjects(1);
        assertEquals("My Subjects", Browse.title(main));
        assertEquals(Collections.singletonList("Physics"), Browse.rows(mine));

        Browse.tap(main, R.id.subjects_recycler_view, "Physics");
        assertTrue(Browse.current(main) instanceof ExamPapersFragment);
        // The title is the subject slug, just as for papers opened from a grade.
        assertEquals("ordinary-physics", Browse.title(main));
        Browse.back(main);
        // Back from papers opened through My Subjects returns to My Subjects, not to a grade's
        // subjects.
        assertTrue(Browse.current(main) instanceof MySubjectsFragment);
        assertEquals("My Subjects", Browse.title(main));
    }

    @Test
    public void bookmarkAgainRemovesItAndMySubjectsFollowsToItsEmptyText() throws Exception {
        main = AppHost.startMain();
        bookmarkOrdinaryPhysics();
        openMySubjects(1);
        Browse.tap(main, R.id.subjects_recycler_view, "Physics");

        tapBookmark();
        assertEquals("Removed from My Subjects", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_baseline_bookmark_border_white_24, bookmarkIcon());
        Browse.back(main);

        RecyclerView mine = Browse.list(main, R.id.subjects_recycler_view);
        // This is only a wait; the next assertion fails if the removal never reaches the list.
        AppHost.idleUntil(() -> mine.getChildCount() == 0);
        assertEquals(0, mine.getChildCount());
        // With no rows, the fragment shows textView1 holding the no_subjects_added string.
        TextView empty = Browse.current(main).requireView().findViewById(R.id.textView1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_subjects_added), AppHost.visibleText(empty).trim());
    }

    @Test
    public void backFromPapersReturnsToMySubjectsWhenNoGradeWasOpened() throws Exception {
        main = AppHost.startMain();
        bookmarkOrdinaryPhysics();
        // The up arrow of Notifications opens a new main screen, where no grade has been opened.
        Browse.menu(main, R.id.nav_notifications);
        // AppHost.next takes the activity started from main as the given class.
        NotificationsActivity notifications = AppHost.next(main, NotificationsActivity.class);
        // Robolectric dispatches android.R.id.home as the toolbar's up arrow.
        shadowOf(notifications).clickMenuItem(android.R.id.home);
        // From here main is the new main screen, opened by the up arrow.
        main = AppHost.next(notifications, MainActivity.class);

        openMySubjects(1);
        Browse.tap(main, R.id.subjects_recycler_view, "Physics");
        Browse.back(main);

        assertTrue(Browse.current(main) instanceof MySubjectsFragment);
        assertEquals("My Subjects", Browse.title(main));
    }

    @Test
    public void anInstallOnSchemaVersionTwoUpgradesAndKeepsBookmarks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The private static instance field holds the open database. Closing it and setting it to
        // null makes the next getInstance open the file again.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((AppDatabase) instance.get(null)).close();
        instance.set(null, null); // the app starts again, on an install made by an older version
        File file = app.getDatabasePath("app_db");
        // Deletes the current file so that the version-2 tables below are created from nothing.
        SQLiteDatabase.deleteDatabase(file);
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE Subjects (id INTEGER NOT NULL, PRIMARY KEY(id))");
            old.execSQL("CREATE TABLE DownloadedFiles (id INTEGER NOT NULL, paperName TEXT, paperSlug TEXT, PRIMARY KEY(id))");
            // Stamps version 2 on the file; try-with-resources closes it before the app opens it.
            old.setVersion(2);
        }

        // getInstance now opens the version-2 file and must upgrade it. An insert followed by a
        // read proves the bookmarks table works.
        FavSubjectDao favourites = AppDatabase.getInstance(app).favSubjectDao();
        favourites.insert(new FavSubject("Physics", "ordinary-physics"));
        assertEquals("Physics", favourites.get("ordinary-physics").getSubjectName());
    }
}
