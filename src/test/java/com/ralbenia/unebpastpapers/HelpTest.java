/*
 * Opens Help from the drawer after accepting the disclaimer. It checks that the WebView was loaded
 * with AppDataStore's help HTML and that the toolbar up item finishes the screen.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help screen from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpShowsTheHelpTextAndUpGoesBack() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        Browse.drawer(main, R.id.nav_help);
        HelpActivity help = AppHost.next(main, HelpActivity.class);
        // Compares against the data of the last loadDataWithBaseURL call, which Robolectric's
        // WebView shadow records.
        assertEquals(AppDataStore.getInstance().getHelpHTML(),
                shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data);

        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }
}
