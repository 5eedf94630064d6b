/*
 * Robolectric ad tests covering three cases. The main banner stays hidden while the first-launch
 * disclaimer shows, and it appears after the disclaimer is accepted and on a later launch. The
 * sixth paper opened waits for an interstitial before the reader starts, and the count then starts
 * again. A paid user gets no banner on the main screen or in the reader. Each test starts the app
 * through AppHost and reaches a paper through Browse.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Every ad fills with a plain ad here; banners hide under dialogs and the app goes on after each ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void theMainBannerHidesUnderTheFirstLaunchDisclaimerAndShowsOnceLoaded() throws Exception {
        MainActivity main = AppHost.startMain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.adContainerView).getVisibility());
        Browse.acceptDisclaimer();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adContainerView).getVisibility());

        // The disclaimer was already accepted, so this launch shows the banner once its ad loads;
        // idleUntil polls for up to ten seconds.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = again.findViewById(R.id.adContainerView);
        assertTrue(AppHost.idleUntil(() -> banner.getVisibility() == View.VISIBLE));
        // The container's first child is the AdView put there by the activity.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void theSixthPaperOpensAfterAnInterstitialAndTheCountStartsAgain() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        View paper = firstPaper(main);
        for (int i = 1; i <= 6; i++) {
            paper.performClick();
            // Clicks 1 to 5 queue the reader intent at once; for i = 6, i < 6 is false, so nothing
            // may be queued until the interstitial has run.
            assertEquals("opened at once " + i, i < 6, shadowOf(main).peekNextStartedActivity() != null);
            // Advancing the clock lets the interstitial finish so the sixth reader intent is
            // queued; getNextStartedActivity also consumes each intent, so the next peek sees only
            // the next click.
            AppHost.idle(100);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals("view " + i, ViewExamActivity.class.getName(), opened.getComponent().getClassName());
        }
        // The count started again after the sixth open, so the next action does not call for an
        // interstitial.
        assertFalse(MySharedPreferences.incrementActionCountAndShouldAttemptInterstitial(main));
    }

    @Test
    public void aPaidUserGetsNoBannerOnEitherScreen() throws Exception {
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        // No ad view is added at all for a paid user, not merely hidden.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adContainerView)).getChildCount());

        firstPaper(main).performClick();
        AppHost.idle(100);
        ViewExamActivity reader = AppHost.next(main, ViewExamActivity.class);
        ViewGroup banner = reader.findViewById(R.id.adContainerView);
        assertEquals(0, banner.getChildCount());
        // The reader's container is both empty and hidden.
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Opens the first grade's first subject and returns its first paper's row. */
    private static View firstPaper(MainActivity main) throws Exception {
        Browse.openGrade(main, "Primary Level");
        // The row's listItemLayout is the part that takes the click.
        return Browse.openSubject(main, "English").findViewById(R.id.listItemLayout);
    }
}
