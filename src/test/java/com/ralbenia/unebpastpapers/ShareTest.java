/*
 * Opens the drawer's share item and checks that the app starts a chooser wrapping a plain-text
 * ACTION_SEND intent with the download text.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing the app from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareOpensAChooserWithTheDownloadText() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        Browse.drawer(main, R.id.nav_share);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent travels inside the chooser as EXTRA_INTENT; its text must match
        // exactly, link included.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Download Past Papers: https://example.com/past-papers-app", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
