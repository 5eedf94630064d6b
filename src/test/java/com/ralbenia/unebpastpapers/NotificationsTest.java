/*
 * Checks the push-message path under Robolectric. receive() hands a data message to the service
 * the manifest registers for messaging events, and the tests then look for it in three places: as
 * a row in the notification table, as a posted system notification, and later in
 * NotificationsActivity's list and the bell in MainActivity's toolbar. setUp empties the table and
 * takes the shadow notification manager before each test, so get(0) and size checks cover only
 * messages that test received. swipe() deletes rows by feeding synthetic touch events to the list,
 * so deletion goes through the list's own touch handling.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.NotificationDao;
import com.ralbenia.unebpastpapers.utilities.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Push messages, the bell's unread count and the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Access to the stored notifications, shared by setUp, the tests and nothing else here;
     * emptied before every test.
     */
    private NotificationDao dao;
    /**
     * Shadow of the system NotificationManager; its size and getAllNotifications report what the
     * service posted during the current test.
     */
    private ShadowNotificationManager posted;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        dao = AppDatabase.getInstance(app).notificationDao();
        // Without this, rows left by an earlier test would shift get(0) and break the exact size
        // and text assertions below.
        dao.deleteAll();
        posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void messageCountsOnTheBellIsListedAndSwipedAway() throws Exception {
        // The message arrives before MainActivity starts, so the bell has to reflect a row that is
        // already unread in the table.
        receive("Results", "2024 papers are up");
        MainActivity main = AppHost.startMain();
        Menu menu = Browse.toolbarMenu(main);
        // The check passes once the bell item exists and its icon has become a BitmapDrawable;
        // idleUntil keeps running pending work until then or gives up.
        assertTrue(AppHost.idleUntil(() -> menu.findItem(R.id.nav_notifications) != null
                && menu.findItem(R.id.nav_notifications).getIcon() instanceof BitmapDrawable));

        // Selecting the bell must start NotificationsActivity, which AppHost.next takes from main.
        menu.performIdentifierAction(R.id.nav_notifications, 0);
        NotificationsActivity list = AppHost.next(main, NotificationsActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView1);
        // Title and body are read out one per line, so this text means exactly one row.
        assertEquals("Results\n2024 papers are up\n", AppHost.visibleText(rows));

        // A direction of -1 drags left; a toast, an empty adapter and an empty table together show
        // the swipe removed the row from both the list and the database.
        swipe(rows, -1);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void anUnreadCountLeavesAGradesMenuAlone() throws Exception {
        receive("Results", "2024 papers are up");
        // Built and set up directly; grades load after setup, hence the wait below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grades = main.findViewById(R.id.grades_recycler_view);
        assertTrue(AppHost.idleUntil(() -> grades.getChildCount() > 0));
        // No assertion follows, so the test passes as long as opening a grade with an unread
        // message pending throws nothing.
        Browse.openGrade(main, "Primary Level");
    }

    @Test
    public void messageIsStoredUnreadAndPostedOnChannel10001OpeningTheList() {
        receive("Results", "2024 papers are up");
        List<com.ralbenia.unebpastpapers.models.Notification> stored = dao.getAll();
        // One received message must give exactly one row, stored as unread.
        assertEquals(1, stored.size());
        assertEquals("Results", stored.get(0).getNotificationTitle());
        assertEquals("2024 papers are up", stored.get(0).getNotificationBody());
        assertFalse(stored.get(0).isRead());

        Notification shown = posted.getAllNotifications().get(0);
        // The posted notification must use channel id 10001, and tapping it must open
        // NotificationsActivity.
        assertEquals("10001", shown.getChannelId());
        assertEquals("Results", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2024 papers are up", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Android 12 and later refuse a PendingIntent that does not say whether it is mutable.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(shown.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE);
    }

    @Test
    public void insertingWithTheIdOfAStoredNotificationFailsAndKeepsIt() {
        receive("Results", "2024 papers are up");
        // A row with another title and read set to true, then given the id of the row already
        // stored.
        com.ralbenia.unebpastpapers.models.Notification clash = new com.ralbenia.unebpastpapers.models.Notification("Other", "other", true);
        clash.setId(dao.getAll().get(0).getId());

        // The insert must throw rather than replace, so the stored row keeps the title Results, as
        // the next line checks.
        assertThrows(RuntimeException.class, () -> dao.insert(clash));
        assertEquals("Results", dao.getNotification(clash.getId()).getNotificationTitle());
    }

    @Test
    public void messageWithoutTitlePostsWithoutOne() {
        // With a null title, receive() leaves out the title key entirely instead of sending an
        // empty value.
        receive(null, "Body only");
        assertEquals("Body only", dao.getAll().get(0).getNotificationBody());
        Notification shown = posted.getAllNotifications().get(0);
        // getCharSequence is used, so a title stored as either a String or a CharSequence would
        // fail this null check.
        assertNull(shown.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Body only", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void messageWithoutDataStoresNothing() {
        // Built without the messaging intent, unlike receive(), because only onMessageReceived is
        // under test.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with no data entries at all must be neither stored nor posted.
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").build());
        assertTrue(dao.getAll().isEmpty());
        assertEquals(0, posted.size());
    }

    @Test
    public void listIsNewestFirstCancelsWhatWasPostedAndSwipeRightAlsoDeletes() {
        receive("First", "one");
        receive("Second", "two");
        // Two messages, First then Second, give two posted notifications before the list opens.
        assertEquals(2, posted.size());
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView1);
        // Second comes before First, so the list is ordered newest first.
        assertEquals("Second\ntwo\nFirst\none\n", AppHost.visibleText(rows));
        // Opening the list cancels what was posted, taking the count from 2 to 0.
        assertEquals(0, posted.size());
        assertFalse(AppHost.visibleText(list.getWindow().getDecorView()).contains("No notifications"));

        // A direction of 1 drags right; the first row is Second, so only First must remain in both
        // the list and the table.
        swipe(rows, 1);
        assertEquals("First\none\n", AppHost.visibleText(rows));
        assertEquals("First", dao.getAll().get(0).getNotificationTitle());
        assertEquals(1, dao.getAll().size());
    }

    @Test
    public void emptyListSaysSoAndTheSwipeTipShowsOnce() {
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // idle(0) runs pending work so the empty message and the tip are on screen before the text
        // is read.
        AppHost.idle(0);
        String screen = AppHost.visibleText(list.getWindow().getDecorView());
        assertTrue(screen, screen.contains("No notifications\n"));
        assertTrue(screen, screen.contains(list.getString(R.string.swipe_tutorial)));

        // A second launch must not show the tip, so whether it has been shown is kept outside the
        // activity instance.
        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        AppHost.idle(0);
        assertFalse(AppHost.visibleText(again.getWindow().getDecorView()).contains(list.getString(R.string.swipe_tutorial)));
    }

    @Test
    public void upOpensMain() {
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        // The home (up) item must finish the list and start MainActivity.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
        AppHost.next(list, MainActivity.class);
    }

    /** Hands a data message to the service the manifest registers for messaging events. */
    private static void receive(String title, String body) {
        // Restricting the intent to this app's package makes resolveService consider only the
        // app's own services.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo registered = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0);
        // Fails if the manifest stops mapping the messaging event to MyFirebaseMessagingService.
        assertEquals(MyFirebaseMessagingService.class.getName(), registered.serviceInfo.name);
        // The body key is added whether or not the body is null; only the title is optional.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@fcm.googleapis.com").addData("body", body);
        if (title != null) {
            message.addData("title", title);
        }
        // The service is created with the event intent before onMessageReceived, in the same order
        // the platform would use.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().get().onMessageReceived(message.build());
    }

    /** Drags the first row sideways across most of the list's width, as a finger would. */
    private static void swipe(RecyclerView rows, int direction) {
        View row = rows.getChildAt(0);
        // y is the vertical middle of the first row, so every event in the gesture lands on that
        // row.
        float y = row.getTop() + row.getHeight() / 2f;
        // Starting at mid-width leaves room for a drag of 80% of the width in either direction.
        float from = rows.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart, each 8% of the width further out; for a 1000 px list a right
        // swipe goes from 500 to 580, 660 and on up to 1300.
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, from + direction * step * rows.getWidth() * 0.08f, y, 0));
        }
        // The UP lands at the same offset as the tenth move, 110 ms after the DOWN, which makes a
        // fast, long drag.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, from + direction * rows.getWidth() * 0.8f, y, 0));
        // One second of idling lets the swipe-away animation and the delete that follows it finish
        // before anything is checked.
        AppHost.idle(1000);
    }
}
