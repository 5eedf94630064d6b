/*
 * Robolectric tests that reach the about screen through the drawer and check its title line, the
 * HTML given to its two web views, the privacy-policy link and the premium suffix for a paid user.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about screen from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsNameVersionTextsAndOpensThePrivacyPolicy() throws Exception {
        AboutActivity about = openAbout();
        assertEquals("Past Papers 1.1.3", ((TextView) about.findViewById(R.id.text1)).getText().toString());
        // The shadow hands back the data of the last loadDataWithBaseURL call, so this compares
        // the exact HTML string the activity passed.
        assertEquals(AppDataStore.getInstance().getAppDescription(), html(about, R.id.webView1));
        // Only the disclaimer view gets a style prefix, which makes its links plain and ignores
        // taps on them.
        assertEquals("<style>a { color: #0000EE; text-decoration: none; pointer-events: none; }</style>"
                + AppDataStore.getInstance().getAppDisclaimer(), html(about, R.id.webView2));

        about.findViewById(R.id.privacy_policy).performClick();
        // The shadow records the started VIEW intent instead of launching a browser.
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/privacy", opened.getDataString());
    }

    @Test
    public void aPaidUserSeesThePremiumSuffix() throws Exception {
        // Saved before the app starts, so the about screen reads PURCHASED when it builds its
        // title.
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        AboutActivity about = openAbout();
        assertEquals("Past Papers 1.1.3 Premium", ((TextView) about.findViewById(R.id.text1)).getText().toString());
    }

    private static AboutActivity openAbout() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        Browse.drawer(main, R.id.nav_about);
        // Fails unless the drawer item started AboutActivity, then builds that activity from the
        // recorded intent.
        return AppHost.next(main, AboutActivity.class);
    }

    private static String html(AboutActivity about, int webViewId) {
        return shadowOf((WebView) about.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }
}
