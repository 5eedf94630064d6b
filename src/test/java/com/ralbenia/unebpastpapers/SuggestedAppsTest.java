/*
 * Opens "More apps" from the drawer and checks the listed apps, their Glide-loaded icons and the
 * pages they open. It also covers the failure paths for a broken icon URL and an unreadable data
 * file. Helpers are shared: icon picks a row's ImageView, loaded inspects the Glide request stored
 * in that view's tag, and opened takes the next started intent and requires ACTION_VIEW.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** "More apps" from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedAppsTest {
    @Test
    public void moreAppsListsTheAndroidAppsByNameWithIconsAndOpensThem() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        SuggestedAppsActivity apps = openMoreApps(main);
        RecyclerView list = apps.findViewById(R.id.recyclerview_id);
        // The query resolves asynchronously, so the test waits until exactly two rows are
        // attached.
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 2));
        assertEquals("Formula Sheet\nCommon formulas for mathematics and science.\nGet\n"
                + "Study Timer\nA simple timer for focused revision sessions.\nGet\n", AppHost.visibleText(list));
        assertEquals(View.GONE, apps.findViewById(R.id.progressbar_id).getVisibility());
        // Icons load separately from the rows, so a second wait is needed before both show served
        // images.
        assertTrue(AppHost.idleUntil(() -> loaded(icon(list, 0)) && loaded(icon(list, 1))));

        // Both ways of opening are covered: a click on row 0 itself, and row 1's Get button, each
        // leading to that app's own page.
        list.getChildAt(0).performClick();
        assertEquals("https://example.com/apps/formula-sheet", opened(apps));
        list.getChildAt(1).findViewById(R.id.button_get).performClick();
        assertEquals("https://example.com/apps/study-timer", opened(apps));
    }

    @Test
    public void anIconThatFailsToLoadShowsThePlaceholder() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        // Every entry in mSuggestedApps has icon.png in its appIconURL replaced with missing.png.
        // This is done after the main screen starts but before the apps activity queries the data.
        AppHost.edit(new File(System.getProperty("firestore.data")), root -> root.getAsJsonObject("mSuggestedApps")
                .entrySet().forEach(app -> app.getValue().getAsJsonObject().addProperty("appIconURL",
                        app.getValue().getAsJsonObject().get("appIconURL").getAsString().replace("icon.png", "missing.png"))));
        SuggestedAppsActivity apps = openMoreApps(main);
        RecyclerView list = apps.findViewById(R.id.recyclerview_id);
        assertTrue(AppHost.idleUntil(() -> list.getChildCount() == 2));

        // Once Glide's request stops running without completing, the load has failed, and the view
        // must show the loading drawable.
        Request request = (Request) icon(list, 0).getTag(R.id.glide_custom_view_target_tag);
        assertTrue(AppHost.idleUntil(() -> !request.isRunning()));
        assertFalse(request.isComplete());
        assertEquals(R.drawable.loading, shadowOf(icon(list, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedQueryStillRemovesTheProgressBar() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        // Redirected only after main has started, so only the apps query fails; the progress bar
        // must still hide, and the list must stay empty.
        System.setProperty("firestore.data", new File("target/no-such-data.json").getAbsolutePath());
        SuggestedAppsActivity apps = openMoreApps(main);
        assertTrue(AppHost.idleUntil(() -> apps.findViewById(R.id.progressbar_id).getVisibility() == View.GONE));
        assertEquals(0, ((RecyclerView) apps.findViewById(R.id.recyclerview_id)).getChildCount());
    }

    private static SuggestedAppsActivity openMoreApps(MainActivity main) {
        Browse.drawer(main, R.id.nav_more_apps);
        return AppHost.next(main, SuggestedAppsActivity.class);
    }

    /**
     * getChildAt sees only attached rows, so callers first wait for the child count.
     */
    private static ImageView icon(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.imageView1);
    }

    /** Glide finished the icon's request and shows the served image. */
    private static boolean loaded(ImageView icon) {
        // The tag is null until Glide attaches a request. Completion plus a BitmapDrawable tells a
        // served image apart from the resource placeholder.
        Request request = (Request) icon.getTag(R.id.glide_custom_view_target_tag);
        return request != null && request.isComplete() && icon.getDrawable() instanceof BitmapDrawable;
    }

    private static String opened(SuggestedAppsActivity apps) {
        // getNextStartedActivity consumes the intent, so successive calls check successive
        // launches; with none started it returns null and getAction throws.
        Intent intent = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
