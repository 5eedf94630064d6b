/*
 * Exercises the launch activity against the data file that AppHost.start returns, which setUp
 * keeps in data. Each test prepares one condition before building SplashScreenActivity: emulator
 * build values, a raised minimum version, removed config, an unreadable path, or stale cached
 * rows. It then waits with AppHost.idleUntil for the outcome: a dialog, finishing toward
 * MainActivity, the error view, or emptied tables. Edits to the file or to the firestore.data
 * property must come before buildActivity, because setup() already runs the activity through
 * create, start and resume.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.Grade;
import com.ralbenia.unebpastpapers.models.Subject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TreeMap;

/** The launch gate (SplashScreenActivity). */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * Path of the data file. Tests rewrite it with AppHost.edit or Files.write before the activity
     * reads it.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = AppHost.start();
    }

    @Test
    public void emulatorGetsTheUnsupportedDialogAndExitFinishes() {
        // These fingerprint and hardware values make the splash show the unsupported dialog. The
        // dialog is already the latest one after setup, so there is no idle wait.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        ShadowBuild.setHardware("ranchu");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unsupported Environment", AppHost.visibleText(dialog).split("\n")[0]);
        // Exit finishes the splash without starting any other activity.
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void configIsStoredAndReadBackByMain() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(splash::isFinishing));
        // The stored string must be non-empty and must not contain the link's host. Yet the share
        // text read by MainActivity below carries the full link, so Main gets it back from this
        // stored form.
        String stored = splash.getSharedPreferences("AppConfigPrefs", 0).getString("appConfig", "");
        assertFalse(stored.isEmpty() || stored.contains("example.com"));

        MainActivity main = AppHost.next(splash, MainActivity.class);
        Browse.drawer(main, R.id.nav_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download Past Papers: https://example.com/past-papers-app", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void minimumVersion14ShowsUpdateDialogThatOpensTheDownloadUrl() throws Exception {
        // Setting minAppVersionCode to 14 inside mConfigs/config-android must bring up the update
        // dialog. The dialog arrives asynchronously, hence the wait.
        AppHost.edit(data, root -> root.getAsJsonObject("mConfigs").getAsJsonObject("config-android").addProperty("minAppVersionCode", 14));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null));

        assertTrue(AppHost.visibleText(ShadowDialog.getLatestDialog()).startsWith("Update available\n"));
        // The positive button opens the download URL with ACTION_VIEW and also finishes the
        // splash.
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/past-papers-app", intent.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingConfigShowsErrorAndRetryFetchesAgain() throws Exception {
        // The original text is kept so the file can be restored before retry.
        String sample = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        // With mConfigs removed the read yields no config, so the error layout replaces the
        // loading one.
        AppHost.edit(data, root -> root.remove("mConfigs"));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View loading = splash.findViewById(R.id.linearLayout1);
        View error = splash.findViewById(R.id.linearLayout2);
        assertTrue(AppHost.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, loading.getVisibility());

        // The file is restored before the click so the second fetch finds config. The swap back to
        // loading is checked without idling, so retry must do it at once.
        Files.write(data.toPath(), sample.getBytes(StandardCharsets.UTF_8));
        splash.findViewById(R.id.retryButton).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        assertTrue(AppHost.idleUntil(splash::isFinishing));
        // Reaching MainActivity confirms that the retry took the success path.
        AppHost.next(splash, MainActivity.class);
    }

    @Test
    public void failedReadShowsErrorView() throws Exception {
        // Appending ".missing" to the real path names a file that does not exist, so the read
        // fails and the splash shows the error while staying open.
        System.setProperty("firestore.data", new File(data.getPath() + ".missing").getPath());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View error = splash.findViewById(R.id.linearLayout2);
        assertTrue(AppHost.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void cachedGradesAndSubjectsAreWiped() throws Exception {
        // Old grade and subject rows are seeded first. Launching must empty both tables, and the
        // wait covers the clearing being asynchronous.
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.gradeDao().insertAll(Collections.singletonList(new Grade(9, "Old", "old")));
        db.subjectDao().insertAll(Collections.singletonList(new Subject("s9", "old", "Old", "old-s", new TreeMap<>())));

        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(AppHost.idleUntil(() -> db.gradeDao().getAll().isEmpty() && db.subjectDao().getAll().isEmpty()));
    }
}
