/*
 * Opens the paywall dialog from the navigation drawer. The first test checks that each of the
 * dialog's three buttons dismisses it. The second switches billing on and checks that picking a
 * plan gets as far as the billing library, which fails with a toasted connection error. In both
 * tests the saved billing state stays FREE, and the drawer keeps its free header and its premium
 * item. billingOff clears the flag after every test because it is set on the shared AppDataStore
 * instance and would otherwise carry over into later tests.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paywall from the drawer; the app stays unpaid whatever is chosen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @After
    public void billingOff() {
        AppDataStore.getInstance().setBillingEnabled(false);
    }

    @Test
    public void thePaywallOffersMonthlyYearlyAndCloseAndEachClosesIt() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        // The dialog is opened again for each option, because every click is expected to dismiss
        // it.
        for (int option : new int[]{R.id.option_monthly, R.id.option_yearly, R.id.btn_close}) {
            Browse.drawer(main, R.id.nav_premium);
            Dialog paywall = ShadowDialog.getLatestDialog();
            // The text is the same on every pass, so an earlier choice changes nothing in the
            // dialog.
            assertEquals("Go Premium\nRemove ads and download without limits.\nMonthly\nYearly\nClose\n",
                    AppHost.visibleText(paywall));
            paywall.findViewById(option).performClick();
            AppHost.idle(100);
            assertFalse(paywall.isShowing());
        }
        assertEquals(BillingState.FREE, MySharedPreferences.getBillingState(main));
    }

    @Test
    public void withBillingEnabledAChoiceReachesTheLibraryWhichLeavesTheAppUnpaid() throws Exception {
        // Enabled before startMain so the activity sees billing switched on from the start.
        AppDataStore.getInstance().setBillingEnabled(true);
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        Browse.drawer(main, R.id.nav_premium);
        ShadowDialog.getLatestDialog().findViewById(R.id.option_yearly).performClick();

        // The error toast arrives asynchronously, so the test first waits for any toast to appear.
        assertTrue(AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Error: Service connection is disconnected.", ShadowToast.getTextOfLatestToast());
        assertEquals(BillingState.FREE, MySharedPreferences.getBillingState(main));
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The header title and the visible premium item show that the drawer did not switch to a
        // paid state.
        assertEquals("Past Papers", ((TextView) drawer.getHeaderView(0).findViewById(R.id.headerTitleTextView)).getText().toString());
        assertTrue(drawer.getMenu().findItem(R.id.nav_premium).isVisible());
    }
}
