/*
 * Drives the settings screen opened from the main menu after accepting the disclaimer. It checks
 * that clearing app data asks first and clears only on Yes, and that the premium rows follow the
 * billing flag. billingOff runs after each test and resets the AppDataStore singleton, so a test
 * that turns billing on cannot change what later tests see. The premium helper reads preferences
 * from the fragment hosted in R.id.settings.
 */
package com.ralbenia.unebpastpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen from the toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The billing flag lives in a singleton that outlives one test, so it is set back to false
     * here; otherwise the first test's check that premium_category is hidden could fail after the
     * second test runs.
     */
    @After
    public void billingOff() {
        AppDataStore.getInstance().setBillingEnabled(false);
    }

    @Test
    public void clearAppDataAsksFirstAndOnlyYesClears() throws Exception {
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        Browse.menu(main, R.id.nav_settings);
        SettingsActivity settings = AppHost.next(main, SettingsActivity.class);
        // With billing off, which is what billingOff leaves behind, the premium category must stay
        // hidden.
        assertFalse(premium(settings, "premium_category").isVisible());
        // The ActivityManager is fetched so that its shadow can report whether clearing the
        // application's user data was requested.
        ActivityManager activityManager = (ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE);

        settings.findViewById(R.id.button1).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The expected text gives the title, the message, then the No and Yes button labels, each
        // ending in a newline.
        assertEquals("Clear app data\nThis deletes all downloaded papers, saved subjects and settings. Continue?\nNo\nYes\n",
                AppHost.visibleText(ask));
        // The neutral button is No here: it must close the dialog and leave data alone, which the
        // still-accepted disclaimer confirms.
        Browse.press(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(ask.isShowing());
        assertFalse(shadowOf(activityManager).isApplicationUserDataCleared());
        assertTrue(MySharedPreferences.isDisclaimerAccepted(settings));

        // A second click opens a new dialog, and only its positive button asks the system to clear
        // user data.
        settings.findViewById(R.id.button1).performClick();
        Browse.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activityManager).isApplicationUserDataCleared());
    }

    @Test
    public void withBillingEnabledThePremiumRowsShowTheLibrarysUnpaidAnswer() throws Exception {
        // PURCHASED is stored before launch so the wait below can see it replaced with FREE once
        // the billing side answers.
        MySharedPreferences.saveBillingState(RuntimeEnvironment.getApplication(), BillingState.PURCHASED);
        AppDataStore.getInstance().setBillingEnabled(true);
        MainActivity main = AppHost.startMain();
        Browse.acceptDisclaimer();
        assertTrue(AppHost.idleUntil(() -> MySharedPreferences.getBillingState(main) == BillingState.FREE));
        Browse.menu(main, R.id.nav_settings);
        SettingsActivity settings = AppHost.next(main, SettingsActivity.class);

        assertTrue(premium(settings, "premium_category").isVisible());
        // The summary shows the unpaid answer, not the PURCHASED value seeded before launch.
        assertEquals("Inactive", premium(settings, "premium_status").getSummary());
    }

    /**
     * Returns null for an unknown key, which would make a caller's isVisible call throw.
     */
    private static Preference premium(SettingsActivity settings, String key) {
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference(key);
    }
}
