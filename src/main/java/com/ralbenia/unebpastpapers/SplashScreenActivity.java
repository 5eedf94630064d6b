/*
 * Gates app start-up: it stops on rooted devices or emulators, deletes locally stored grades and
 * subjects, fetches the Android config document from Firestore, saves it to preferences and
 * compares the app's version code with the required minimum. Two flags, one set when the config
 * loads and one when the version check passes, must both be true before startApp opens
 * MainActivity. A failed or missing fetch, or the 60 s timeout, swaps the loading layout for an
 * error layout whose retry button restarts the flow. An out-of-date build gets a dialog that can't
 * be cancelled and only leads to the download URL.
 */
package com.ralbenia.unebpastpapers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralbenia.unebpastpapers.models.AppConfig;
import com.ralbenia.unebpastpapers.repository.GradeRepository;
import com.ralbenia.unebpastpapers.repository.SubjectRepository;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.ralbenia.unebpastpapers.utilities.RootCheckUtil;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.ref.WeakReference;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";

    /**
     * Set only after the config was mapped and saved; retry resets it to false.
     */
    private boolean isAppConfigDataLoaded = false;
    /**
     * Set when the version check passes, or when the saved config can't be read back; startApp
     * needs it true along with the config flag.
     */
    private boolean isUpdateChecked = false;

    /**
     * checkForUpdate and startApp run from the Firestore callback and reach the activity through
     * this, doing nothing if it has been cleared.
     */
    private WeakReference<Activity> activityWeakReference;
    private FirebaseFirestore firebaseFirestore;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //security check
        if (RootCheckUtil.isDeviceRooted() || RootCheckUtil.isRunningOnEmulator()) {
            new AlertDialog.Builder(SplashScreenActivity.this)
                    .setTitle("Unsupported Environment")
                    .setMessage("This app cannot run on rooted devices or emulators")
                    .setCancelable(false)
                    .setPositiveButton("Exit", (dialog, which) -> finish())
                    .show();
            return;
        }

        setContentView(R.layout.activity_splash_screen);

        activityWeakReference = new WeakReference<>(this);
        firebaseFirestore = FirebaseFirestore.getInstance();

        // Initialize retry button
        Button retryButton = findViewById(R.id.retryButton);
        if (retryButton != null) {
            // Retry shows loading again, clears both flags, refetches and restarts the 60 s
            // timeout.
            retryButton.setOnClickListener(v -> {
                // Show loading UI immediately
                View loadingLayout = findViewById(R.id.linearLayout1);
                View errorLayout = findViewById(R.id.linearLayout2);
                if (loadingLayout != null) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                }

                // Reset states and retry
                isAppConfigDataLoaded = false;
                isUpdateChecked = false;
                getAppConfigData();
                initTimeOut();
            });
        }

        //delete local data
        GradeRepository gradeRepository = new GradeRepository(this);
        gradeRepository.deleteAll();
        SubjectRepository subjectRepository = new SubjectRepository(this);
        subjectRepository.deleteAll();

        getAppConfigData();

        //init timeout
        initTimeOut();
    }

    private void getAppConfigData() {
        firebaseFirestore
                .collection("mConfigs")
                .document("config-android")
                .get()
                .addOnCompleteListener(task -> {
                    // Three paths lead to the error layout: the task failed, the document is
                    // absent, or building or saving the AppConfig threw, for example because a
                    // field holds a value of the wrong type.
                    if (task.isSuccessful()) {
                        DocumentSnapshot documentSnapshot = task.getResult();
                        if (documentSnapshot != null && documentSnapshot.exists()) {
                            try {
                                // Map Firestore document to AppConfig object
                                AppConfig appConfig = new AppConfig(
                                        documentSnapshot.getLong("minAppVersionCode"),
                                        documentSnapshot.getString("baseFileURL1"),
                                        documentSnapshot.getString("baseFileURL2"),
                                        documentSnapshot.getString("appDownloadURL"),
                                        documentSnapshot.getString("privacyPolicyURL")
                                );

                                //save app config
                                MySharedPreferences.saveAppConfig(activityWeakReference.get(), appConfig);

                                isAppConfigDataLoaded = true;
                                // The timeout is cancelled before the version check so it can't
                                // later hide the update dialog or cover the screen during the
                                // switch to MainActivity.
                                timeoutHandler.removeCallbacksAndMessages(null);
                                checkForUpdate();
                            } catch (Exception e) {
                                Log.d(TAG, "Error parsing AppConfig", e);
                                showNetworkErrorUI();
                            }
                        } else {
                            Log.d(TAG, "No config document found");
                            showNetworkErrorUI();
                        }
                    } else {
                        Log.d(TAG, "Failed to fetch config", task.getException());
                        showNetworkErrorUI();
                    }
                });
    }

    /**
     * Check for update
     */
    private void checkForUpdate() {
        Activity activity = activityWeakReference.get();
        if (activity == null)
            return;

        //get config
        AppConfig appConfig = MySharedPreferences.getAppConfig(activity);
        if (appConfig == null) {
            isUpdateChecked = true;
            showNetworkErrorUI();
            return;
        }

        int currentAppVersionCode = BuildConfig.VERSION_CODE;

        // The stored minimum is cast to int before comparing; for example, with version code 12
        // and a minimum of 15 the update dialog appears, while a minimum of 12 or lower lets the
        // app start.
        if (currentAppVersionCode < (int) appConfig.getMinAppVersionCode()) {
            //show update available dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.dialog_update_available_title))
                    .setMessage(activity.getString(R.string.dialog_update_available_message))
                    .setCancelable(false)
                    .setPositiveButton(activity.getString(R.string.dialog_update_button), (dialogInterface, i) -> {
                        //open app URL
                        Intent appDownloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appConfig.getPlayStoreAppURL()));
                        startActivity(appDownloadIntent);
                        finish();
                    })
                    .show();

            //change UI
            View loadingLayout = findViewById(R.id.linearLayout1);
            // Hiding the loading layout leaves only the dialog on screen; this branch never sets
            // isUpdateChecked, so startApp is not reached.
            loadingLayout.setVisibility(View.GONE);
        } else {
            //does not need an update
            isUpdateChecked = true;
            startApp();
        }
    }

    /**
     * Decides if to start Main Activity or wait for more data
     */
    private void startApp() {
        // Both flags are checked, so MainActivity opens only after the config loaded and the
        // version was accepted; if either is false this does nothing.
        if (isAppConfigDataLoaded && isUpdateChecked) {
            Activity activity = activityWeakReference.get();
            if (activity != null) {
                Intent mainIntent = new Intent(activity, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }
    }

    /**
     * Shows the network error UI with retry button
     */
    private void showNetworkErrorUI() {
        // Each view is null-checked, so nothing is done to a view the current layout lacks.
        View loadingLayout = findViewById(R.id.linearLayout1);
        View errorLayout = findViewById(R.id.linearLayout2);

        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }

        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    //initialize timeout
    private void initTimeOut() {
        // After 60000 ms (60 s) the error view is shown. A loaded config cancels it, and each
        // retry replaces the pending one.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(this::showNetworkErrorUI, 60000);
    }
}
