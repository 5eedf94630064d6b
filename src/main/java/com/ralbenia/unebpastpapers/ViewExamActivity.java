package com.ralbenia.unebpastpapers;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.fragments.AnswersBottomSheetDialog;
import com.ralbenia.unebpastpapers.fragments.ViewAnswersFragment;
import com.ralbenia.unebpastpapers.fragments.ViewExamPaperFragment;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.DocumentType;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.models.Feedback;
import com.ralbenia.unebpastpapers.utilities.BannerAdManager;
import com.ralbenia.unebpastpapers.utilities.Downloader;
import com.ralbenia.unebpastpapers.utilities.InterstitialAdManager;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.ralbenia.unebpastpapers.utilities.RewardedAdManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
    What This Code Does (Simple Overview)

This class is an intermediary activity that:

* Manages the overall exam experience.
* Handles downloading, checking, and showing exam materials, answers, or detailed solutions using fragments.
* Shows ads if needed (interstitial, rewarded, banner).
* Offers full-screen toggle and feedback on broken links.

Key Features
* Navigate between exam paper, answers, and detailed answers.
* Download files only if not already downloaded.
* Use fragments for exam & answer display.
* Manage ads: interstitial, rewarded, and banner.
* Full-screen mode support for better reading.
* Broken link reporting (sends feedback if a file is 404).
* Delete downloaded files on request.
* Keeps screen on while viewing exams.
* Uses WeakReference to avoid memory leaks.
 */
public class ViewExamActivity extends AppCompatActivity {

    private static final String TAG = "ViewExamActivity";
    /**
     * 12 h * 60 min * 60 s * 1000 ms = 43,200,000 ms.
     */
    private static final long BROKEN_LINK_COOLDOWN = 12 * 60 * 60 * 1000; // 12 hours

    private ExamPaper examPaper; // The exam paper data model
    private BannerAdManager bannerAdManager; // Manages banner ad loading and display
    private FrameLayout adContainerView; // Container for the banner ad
    private WeakReference<Activity> activityWeakReference; // WeakReference to this activity to avoid memory leaks when showing ads
    private LinearLayout appBarContainer; // Layout for the app bar (toolbar) | Used for fullscreen toggle | Hides/shows the toolbar when entering/exiting fullscreen
    /**
     * Read by onCreateOptionsMenu each time the menu is invalidated.
     */
    private boolean showDeleteButton = true;

    /**
     * Number of overlays (dialogs, bottom sheet, snackbar, download) currently hiding the banner.
     */
    private int openDialogCount = 0;
    private BillingState billingState; // Billing state to determine ad eligibility

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_exam);
        activityWeakReference = new WeakReference<>(this);
        // The screen stays on while this activity is in front, so it does not sleep while a paper
        // is being read.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Retrieve exam paper from intent
        examPaper = getIntent().getParcelableExtra("examPaper");

        // Retrieve billing state from SharedPreferences
        billingState = MySharedPreferences.getBillingState(this);

        // Setup toolbar and handle back press behavior
        setupToolbar();
        setupBackPressHandler();

        // Download exam paper and display it
        downloadAndShow(DocumentType.EXAM_PAPER);

        // Load banner ad if the user is eligible
        loadBannerAd();
    }


    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The intent must carry an "examPaper" extra. Without it this line throws
            // NullPointerException.
            getSupportActionBar().setTitle(examPaper.getExamPaperSlug());
        }

        appBarContainer = findViewById(R.id.linearLayout1);
    }

    private void setupBackPressHandler() {

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                if (currentFragment instanceof ViewAnswersFragment) {
                    // Turning this callback off lets the dispatcher fall through to the fragment
                    // manager, which pops the answers fragment off the back stack. It is turned
                    // back on so the next back press is handled here again.
                    setEnabled(false);

                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                    showMenuOptions();
                } else {
                    // The exam paper fragment is never put on the back stack, so back from it
                    // closes the activity instead of leaving an empty container.
                    finish();
                }
            }
        });
    }

    private void hideMenuOptions() {
        showDeleteButton = false;
        supportInvalidateOptionsMenu();
    }

    private void showMenuOptions() {
        showDeleteButton = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_paper, menu);

        MenuItem menuItem = menu.findItem(R.id.action_delete);
        if (menuItem != null) {
            menuItem.setVisible(showDeleteButton);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (id == R.id.action_delete) {
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_exam)
                .setPositiveButton(R.string.delete, (dialog, which) -> deleteExamFiles())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Delete downloaded files for this exam
    private void deleteExamFiles() {
        List<Document> filesToDelete = new ArrayList<>();
        filesToDelete.addAll(examPaper.getExamMaterials());
        filesToDelete.addAll(examPaper.getAnswers());
        filesToDelete.addAll(examPaper.getDetailedAnswers());

        String baseFilePath = getFilesDir().getAbsolutePath() + "/";
        for (Document doc : filesToDelete) {
            File file = new File(baseFilePath + doc.getFileName());
            if (file.exists()) {
                // A document's downloaded record is cleared only after its file has actually been
                // deleted.
                if (file.delete()) {
                    MySharedPreferences.removeDownloadedFile(this, doc);
                }
            }
        }
        // The activity closes after deletion so the open fragments do not keep showing the deleted
        // files.
        finish();
    }

    public void viewAnswers(DocumentType type) {
        if (billingState == BillingState.PURCHASED) {
            // User has purchased the app, proceed without ads
            downloadAndShow(type);

        } else {
            // Increment action count and check if we should attempt to show the ad
            boolean shouldAttemptInterstitial = MySharedPreferences.incrementActionCountAndShouldAttemptInterstitial(this);

            if (shouldAttemptInterstitial) {
                showInterstitialAdThen(type);
            } else {
                // Skip ad, proceed to download and show
                downloadAndShow(type);
                // Preload the next ad
                InterstitialAdManager.getInstance().loadAd2(this);
            }
        }
    }

    public void startFragment(DocumentType type) {
        Fragment fragment;
        switch (type) {
            case EXAM_PAPER:
                fragment = ViewExamPaperFragment.newInstance(examPaper);
                break;
            case ANSWERS:
                fragment = ViewAnswersFragment.newInstance(examPaper, "ANSWERS");
                break;
            case DETAILED_ANSWERS:
                fragment = ViewAnswersFragment.newInstance(examPaper, "DETAILED_ANSWERS");
                break;
            default:
                throw new IllegalArgumentException("Invalid document type: " + type);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment);

        // Add answers to the back stack and hide the delete button
        if (type != DocumentType.EXAM_PAPER) {
            fragmentTransaction.addToBackStack(null);
            hideMenuOptions();
        }

        // After onSaveInstanceState, commit() would throw IllegalStateException. This can happen
        // when a download finishes while the activity is in the background, so the transaction is
        // committed allowing state loss.
        if (!getSupportFragmentManager().isStateSaved()) {
            fragmentTransaction.commit();

        } else {
            // Use commitAllowingStateLoss() if state is saved
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Show the options menu option for the exam paper; answers keep it hidden
        if (type == DocumentType.EXAM_PAPER) showMenuOptions();

        showFullScreenTutorial();
    }

    public void showFullScreenTutorial() {
        if (!MySharedPreferences.isFullScreenTutorialShown(this)) {

            // Hide the banner when showing the snackbar
            hideBannerAd();

            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                            "Tap screen to enter/exit fullscreen mode", Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });

            snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));

            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    // Show the banner again when the snackbar is dismissed
                    showBannerAd();
                }
            });

            snackbar.show();
        }
    }

    public void showBottomSheet() {
        // Hide the banner ad before showing the bottom sheet
        hideBannerAd();

        // Show the bottom sheet
        AnswersBottomSheetDialog bottomSheetDialog = new AnswersBottomSheetDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("EXAM_PAPER", examPaper);
        bottomSheetDialog.setArguments(bundle);

        // Show the bottom sheet immediately
        bottomSheetDialog.show(getSupportFragmentManager(), "myBottomSheet");
        // The dialog may not exist yet right after show(). The dismiss listener is attached only
        // when it does.
        Dialog dialog = bottomSheetDialog.getDialog();

        if (dialog != null) {
            dialog.setOnDismissListener(dialogInterface -> {
                // Show banner ad again when dialog is dismissed
                showBannerAd();
            });
        }
    }

    private void downloadAndShow(DocumentType type) {

        List<Document> documentsToDownload = new ArrayList<>();
        if (type == DocumentType.EXAM_PAPER) {
            documentsToDownload.addAll(examPaper.getExamMaterials());
        }
        if (type == DocumentType.ANSWERS) {
            documentsToDownload.addAll(examPaper.getAnswers());
        }
        if (type == DocumentType.DETAILED_ANSWERS) {
            documentsToDownload.addAll(examPaper.getDetailedAnswers());
        }

        List<Document> filesToDownload = new ArrayList<>();
        for (Document doc : documentsToDownload) {
            if (!MySharedPreferences.isFileDownloaded(this, doc)) {
                filesToDownload.add(doc);
            }
        }

        // If every document is already recorded as downloaded, the content opens at once and the
        // banner is never hidden for a download.
        if (filesToDownload.isEmpty()) {
            startFragment(type);
            return;
        }

        // The banner stays hidden while files download. It is shown again from onDownloadComplete
        // or onError.
        hideBannerAd();

        String baseURL = MySharedPreferences.getAppConfig(this).getBaseFileURL1();
        Downloader downloader = new Downloader(this, filesToDownload, baseURL, new Downloader.DownloadListener() {

            @Override
            public void onDownloadStart(int totalFiles) {
            }

            @Override
            public void onFileDownloadProgress(int currentFileIndex, int totalFiles, Document document, int progress) {
            }

            @Override
            public void onFileDownloadComplete(int currentFileIndex, int totalFiles, Document document) {
            }

            @Override
            public void onDownloadComplete() {
                runOnUiThread(() -> {
                    // The download can finish after the activity has closed. Starting a fragment
                    // then would act on a dead activity.
                    if (!isFinishing() && !isDestroyed()) {
                        startFragment(type);
                        showBannerAd();
                    }
                });
            }

            @Override
            public void onError(Exception e, Document doc) {
                runOnUiThread(() -> {
                    handleDownloadError(e, doc);
                    showBannerAd();
                });
            }
        });

        downloader.startDownload();
    }

    private void handleDownloadError(Exception e, Document doc) {
        String errorMessage = e.getMessage() != null ? e.getMessage() : "";

        // Errors are sorted only by "404" appearing in the exception message. A null message
        // counts as empty and gets the generic network message.
        if (errorMessage.contains("404")) {
            Toast.makeText(this, R.string.file_not_found, Toast.LENGTH_SHORT).show();
            sendBrokenLinkFeedback(doc);
        } else {
            // Handle other errors (e.g., I/O issues) with a generic message
            Toast.makeText(this, R.string.network_issue, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendBrokenLinkFeedback(Document doc) {
        long lastSentTime = MySharedPreferences.getLastBrokenLinkFeedbackTime(this);
        // One report at most per 12 hours for all documents together (43,200,000 ms).
        if (System.currentTimeMillis() - lastSentTime < BROKEN_LINK_COOLDOWN) {
            return; // Already sent within cooldown
        }

        // Mark as sent
        MySharedPreferences.saveLastBrokenLinkFeedbackTime(this, System.currentTimeMillis());

        // Create feedback object
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.UK).format(new Date());
        String appVersion = "Version " + BuildConfig.VERSION_NAME;
        String os = "Android " + Build.VERSION.RELEASE;

        Feedback feedback = new Feedback("Broken Link", doc.getDocumentSlug(), date, appVersion, os);

        // Send to Firebase
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("mFeedback")
                .add(feedback);
    }

    public void enterFullScreen() {
        // Sticky immersive mode lets a swipe from the edge show the system bars for a while
        // without leaving fullscreen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        appBarContainer.setVisibility(View.GONE);

        if (bannerAdManager != null) {
            bannerAdManager.hideAd();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ViewExamPaperFragment) {
            ((ViewExamPaperFragment) fragment).hideTabLayout();

        } else if (fragment instanceof ViewAnswersFragment) {
            ((ViewAnswersFragment) fragment).hideTabLayout();
        }

        // Clear the FLAG_FORCE_NOT_FULLSCREEN flag.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Add the FLAG_FULLSCREEN flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void exitFullScreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        appBarContainer.setVisibility(View.VISIBLE);

        if (bannerAdManager != null) {
            bannerAdManager.showAd();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof ViewExamPaperFragment) { // Check if fragment is showing
            ((ViewExamPaperFragment) fragment).showTabLayout();
        } else if (fragment instanceof ViewAnswersFragment) {
            ((ViewAnswersFragment) fragment).showTabLayout();
        }

        // Clear the FLAG_FULLSCREEN flag.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Add the FLAG_FORCE_NOT_FULLSCREEN flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void loadBannerAd() {
        adContainerView = findViewById(R.id.adContainerView); // Initialize your adContainerView here

        // Check if the user has not purchased the app
        if (billingState != BillingState.PURCHASED) {
            // The container is looked up again here. The else branch relies on the lookup above.
            adContainerView = findViewById(R.id.adContainerView); // Initialize your adContainerView here
            String adID = AppDataStore.getInstance().getBanner2();

            // Initialize the BannerAdManager
            bannerAdManager = new BannerAdManager(this, adContainerView, adID, billingState);

            // Load the banner ad
            bannerAdManager.loadBannerAd();

            // If dialogs are open, hide the ad immediately after loading
            if (openDialogCount > 0) {
                bannerAdManager.hideAd();
            }
        } else {
            if (adContainerView != null) {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before the activity pauses and destroyed before the activity is
        // destroyed.
        if (bannerAdManager != null) bannerAdManager.pauseAd();
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Get billing state from SharedPreferences
        billingState = MySharedPreferences.getBillingState(this);

        // Resume the ad
        if (bannerAdManager != null) bannerAdManager.resumeAd();
    }

    @Override
    protected void onDestroy() {
        if (bannerAdManager != null) bannerAdManager.destroyAd();
        super.onDestroy();
    }

    public void hideBannerAd() {
        // openDialogCount counts overlays that are open at once. Each hideBannerAd call must be
        // matched by one showBannerAd call, or the banner stays hidden.
        openDialogCount++;
        if (bannerAdManager != null) {
            bannerAdManager.hideAd();
        }
        Log.d(TAG, "BANNER HIDDEN (Dialog count: " + openDialogCount + ")");
    }

    public void showBannerAd() {
        // Clamped at zero so an extra showBannerAd call cannot push the count negative. The banner
        // comes back only when the last overlay closes.
        openDialogCount = Math.max(0, openDialogCount - 1);
        if (openDialogCount == 0) {
            if (bannerAdManager != null) {
                bannerAdManager.showAd();
            } else {
                // If no manager exists yet, for example because billing was read as purchased at
                // creation, showing the banner creates and loads one.
                loadBannerAd();
            }
        }
    }

    // Show an interstitial ad before proceeding
    private void showInterstitialAdThen(DocumentType type) {
        // Reference your ad manager
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance();

        // Show the ad, with a callback to handle ad dismissal
        interstitialAdManager.showAd2(this, new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // After the ad is dismissed, proceed to download and show
                downloadAndShow(type);

                // Preload the next ad (if needed)
                interstitialAdManager.loadAd2(ViewExamActivity.this);
            }

            // Content must open even when no ad is ready, or the user would be stuck.
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // If ad fails to show, proceed anyway
                downloadAndShow(type);
                interstitialAdManager.loadAd2(ViewExamActivity.this); // Preload next ad
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // The count is reset when the ad actually shows, not when it is dismissed.
                MySharedPreferences.resetActionCount(ViewExamActivity.this);
            }
        });
    }

    public void showRewardedAdThen(DocumentType type) {
        // The banner stays hidden while the rewarded ad and the follow-up dialog are showing.
        hideBannerAd();

        // Initialize the RewardedAdManager instance
        RewardedAdManager manager = RewardedAdManager.getInstance();
        String rewarded2 = AppDataStore.getInstance().getRewarded2();

        // Load the rewarded ad. Closing it shows the banner again; a granted reward first hides it
        // once more for the follow-up dialog.
        manager.loadRewardedAd(activityWeakReference.get(), rewarded2, rewardItem -> {
            Log.d(TAG, "The user earned the reward.");
            showToast(getString(R.string.reward_granted));
            hideBannerAd();

            // Reward granted, ask the user to start the download
            AlertDialog downloadDialog = new AlertDialog.Builder(activityWeakReference.get()).create();
            downloadDialog.setMessage(getString(R.string.download_initialized));

            downloadDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                showBannerAd(); // Show banner again if canceled
            });

            downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.start_download), (dialog, which) -> {
                dialog.dismiss();
                downloadAndShow(type); // Proceed to download and show content
            });

            // This listener runs for every dismissal, including those started by the buttons
            // above.
            downloadDialog.setOnDismissListener(dialogInterface -> showBannerAd());
            downloadDialog.show();
        }, this::showBannerAd);
    }

    public void showToast(String message) {
        // A toast is skipped once the activity has been collected.
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
