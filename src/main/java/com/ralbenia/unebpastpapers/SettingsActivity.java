/*
 * Shows the app's preference screen inside a settings container, plus a button that wipes all of
 * the app's user data after a yes/no dialog. The nested fragment loads the preference XML. Only
 * when AppDataStore reports billing as enabled does it show the premium category, create a
 * BillingManager seeded with the billing state saved in preferences, and keep the premium status
 * summary in step with billing updates. A manage-subscription entry opens the store's subscription
 * page for the configured product and this package. The fragment releases its BillingManager when
 * destroyed.
 */
package com.ralbenia.unebpastpapers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.BillingManager;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        // Uses replace rather than add, so the container holds a single SettingsFragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();

        //enable action bar back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //clear app data button
        Button deleteDataButton = findViewById(R.id.button1);
        deleteDataButton.setOnClickListener(v -> {
            //show reset dialog
            AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).create();
            dialog.setTitle(getString(R.string.alert_title_clear_app_data));
            dialog.setMessage(getString(R.string.alert_message_clear_app_data));
            // The negative choice sits in the neutral button slot and only closes the dialog; only
            // the positive button goes on to clear data.
            dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no), (dialogInterface, which) -> {
                //do nothing
                dialogInterface.dismiss();
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (dialogInterface, which) -> {
                dialogInterface.dismiss();
                clearAppData();
            });
            dialog.show();
        });
    }

    /**
     * ActivityManager.clearApplicationUserData removes the files, databases and preferences the
     * app owns on the device, and the app is stopped as part of it.
     */
    public void clearAppData() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        private BillingManager billingManager;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // Check if billing/premium features are enabled
            boolean billingEnabled = AppDataStore.getInstance().isBillingEnabled();
            PreferenceCategory premiumCategory = findPreference("premium_category");
            if (premiumCategory != null) {
                premiumCategory.setVisible(billingEnabled);
            }

            // Only set up billing features if enabled
            if (billingEnabled) {
                // Initialize BillingManager
                billingManager = new BillingManager(requireActivity(), MySharedPreferences.getBillingState(requireContext()));
                
                // Set billing update listener
                billingManager.setBillingUpdatesListener(this::updatePremiumStatus);
                
                // Initial status update
                updatePremiumStatus(MySharedPreferences.getBillingState(requireContext()));

                // Set up manage subscription preference
                Preference manageSubscription = findPreference("manage_subscription");
                if (manageSubscription != null) {
                    manageSubscription.setOnPreferenceClickListener(preference -> {
                        // Open Google Play subscription management page
                        String packageName = requireContext().getPackageName();
                        String subscriptionId = AppDataStore.getInstance().getSubscriptionProductId();
                        // The store URL takes the subscription product id from AppDataStore and
                        // this app's package name as query parameters.
                        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                                + subscriptionId + "&package=" + packageName);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        return true;
                    });
                }
            }
        }

        /**
         * Only PURCHASED shows the active summary, and every other BillingState shows inactive;
         * nothing happens if the preference XML has no premium_status key.
         */
        private void updatePremiumStatus(BillingState state) {
            Preference premiumStatus = findPreference("premium_status");
            if (premiumStatus != null) {
                switch (state) {
                    case PURCHASED:
                        premiumStatus.setSummary(getString(R.string.premium_status_active));
                        break;
                    default:
                        premiumStatus.setSummary(getString(R.string.premium_status_inactive));
                        break;
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clean up BillingManager
            if (billingManager != null) {
                billingManager.release();
                billingManager = null;
            }
        }
    }
}
