/*
 * Covers MainActivity and its grades list. The tests check grade caching in AppDatabase,
 * pull-to-refresh, the first-launch disclaimer, the drawer and ad banner, the More apps setting,
 * double back to exit, the toolbar menu and the topic subscription. setUp starts the host, keeps
 * the data file it returns and then starts a main screen, so each test begins with the disclaimer
 * showing. Several tests build a second MainActivity to see how a fresh launch uses state the
 * first one left in the database, preferences or AppDataStore.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The home screen (MainActivity and GradesFragment). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The file AppHost.start returns; the caching test derives another path from it.
     */
    private File data;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        data = AppHost.start();
        main = AppHost.startMain();
    }

    @Test
    public void gradesAreCachedAndShownFromTheCacheWithoutAQuery() throws Exception {
        AppDatabase db = AppDatabase.getInstance(main);
        // Waits for the first screen to write all three grades to the database.
        assertTrue(AppHost.idleUntil(() -> db.gradeDao().getAll().size() == 3));
        // Points the property at a path beside the data file, with a .missing suffix. The grades
        // the second screen shows are then expected to come from the cached rows.
        System.setProperty("firestore.data", data.getPath() + ".missing");

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grades = again.findViewById(R.id.grades_recycler_view);
        // Only one idle pass, with no wait for a fetch, before the list is read.
        AppHost.idle(0);
        assertEquals("Primary Level\nOrdinary Level\nAdvanced Level\n", AppHost.visibleText(grades));
        // A load from the cache must leave the refresh spinner off.
        assertFalse(((SwipeRefreshLayout) again.findViewById(R.id.gradesPullRefresh)).isRefreshing());
    }

    @Test
    public void pullToRefreshKeepsTheGradesAndClearsTheSpinner() throws Exception {
        SwipeRefreshLayout refresh = main.findViewById(R.id.gradesPullRefresh);
        // What the layout does when a pull ends: spinner on, then the app's listener (the ending
        // animation that calls it needs real frames, which Robolectric does not draw).
        refresh.setRefreshing(true);
        // Reads the private listener field by reflection so the test can call it as the layout
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The spinner stays on through 999 ms of idling and clears at exactly 1000 ms.
        AppHost.idle(999);
        assertTrue(refresh.isRefreshing());
        AppHost.idle(1);
        assertFalse(refresh.isRefreshing());
        RecyclerView grades = main.findViewById(R.id.grades_recycler_view);
        // The refresh leaves the three laid-out rows in place.
        assertEquals(3, grades.getChildCount());
        assertEquals(3, grades.getAdapter().getItemCount()); // what the list shows from its next layout on
    }

    @Test
    public void disclaimerShowsOnceAndDismissStoresAcceptance() {
        // setUp's main screen has already put up the disclaimer.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = dialog.findViewById(R.id.webView2);
        // The WebView's HTML contains the disclaimer text, so the check tests containment rather
        // than equality.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(AppDataStore.getInstance().getAppDisclaimer()));

        dialog.findViewById(R.id.dismissButton).performClick();
        assertFalse(dialog.isShowing());
        // Acceptance is kept in preferences, which outlive this screen.
        assertTrue(MySharedPreferences.isDisclaimerAccepted(main));
        Robolectric.buildActivity(MainActivity.class).setup();
        // A second main screen adds no dialog: the latest is still the first disclaimer.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerOpensAndClosesHidingTheBanner() throws Exception {
        Browse.acceptDisclaimer();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View banner = main.findViewById(R.id.adContainerView);
        NavigationView nav = main.findViewById(R.id.nav_view);

        // Taps the toolbar's navigation button, found as its first ImageButton child.
        navigationButton(main.findViewById(R.id.toolbar)).performClick();
        // The drawer reaches the open state only after its slide has been played frame by frame.
        Browse.slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.GONE, banner.getVisibility());
        // The header's text is the app name, then the version.
        assertEquals("Past Papers\nVersion 1.1.3\n", AppHost.visibleText(nav.getHeaderView(0)));
        assertTrue(nav.getMenu().findItem(R.id.nav_more_apps).isVisible());

        // Back while the drawer is open closes the drawer instead of finishing the screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        Browse.slide(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(main.isFinishing());
    }

    @Test
    public void moreAppsFollowsTheSuggestedAppsSetting() {
        // AppDataStore is a singleton that outlives the test, so the finally block turns the
        // setting back on.
        AppDataStore.getInstance().setSuggestedAppsEnabled(false);
        try {
            // A screen created after the change reads the disabled setting.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            NavigationView nav = again.findViewById(R.id.nav_view);
            assertFalse(nav.getMenu().findItem(R.id.nav_more_apps).isVisible());
        } finally {
            AppDataStore.getInstance().setSuggestedAppsEnabled(true);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // The first back only shows a toast. The second comes with no time passing, inside the
        // two-second window, and finishes.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void toolbarMenuOpensNotificationsAndSettings() {
        // Browse.toolbarMenu idles 500 ms so the menu is built before its items are read.
        Menu menu = Browse.toolbarMenu(main);
        assertTrue(menu.findItem(R.id.nav_notifications).isVisible());
        assertTrue(menu.findItem(R.id.nav_settings).isVisible());

        menu.performIdentifierAction(R.id.nav_notifications, 0);
        // AppHost.next takes the next activity started from main as the given class, once for each
        // menu item.
        AppHost.next(main, NotificationsActivity.class);
        menu.performIdentifierAction(R.id.nav_settings, 0);
        AppHost.next(main, SettingsActivity.class);
    }

    @Test
    public void subscribesToTopicAllWithoutWaiting() throws Exception {
        // Firebase keeps its app and Messaging's topic store in statics that outlive a test; a
        // process starts without them.
        Method clearTopics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
        clearTopics.setAccessible(true);
        clearTopics.invoke(null);
        FirebaseApp.clearInstancesForTest();
        // Initialises Firebase again for the application, so the new screen starts as it would in
        // a fresh process.
        FirebaseApp.initializeApp(main.getApplication());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen reaches RESUMED while the subscription may still be pending.
        assertEquals(Lifecycle.State.RESUMED, again.getLifecycle().getCurrentState());
        SharedPreferences topics = again.getSharedPreferences("com.google.android.gms.appid", 0);
        // Polls the topic_operation_queue value until it contains the expected entry; the empty
        // default covers a value not yet written.
        assertTrue(AppHost.idleUntil(() -> topics.getString("topic_operation_queue", "").contains("S!all")));
    }

    /**
     * Returns the toolbar's first ImageButton child, which the drawer test taps as the navigation
     * button, and fails the test when there is none.
     */
    private static ImageButton navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
