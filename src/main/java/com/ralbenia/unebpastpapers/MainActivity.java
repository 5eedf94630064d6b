/*
 * Runs the app's main screen: a toolbar, a navigation drawer and one fragment container that moves
 * from grades to subjects (or My Subjects) to exam papers, with back presses restoring titles and
 * drawer state along the way. At creation it reads the saved config and billing state, then either
 * builds a billing manager whose callback decides whether ads and the premium menu entry appear,
 * or loads ads at once. Banner and native ads are hidden while the drawer or a dialog is open,
 * through one counter that hideBannerAd raises and showBannerAd lowers. Opening an exam paper may
 * first show an interstitial ad, and the paper's activity starts once that ad is dismissed or
 * fails to show.
 */
package com.ralbenia.unebpastpapers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.fragments.ExamPapersFragment;
import com.ralbenia.unebpastpapers.fragments.GradesFragment;
import com.ralbenia.unebpastpapers.fragments.MySubjectsFragment;
import com.ralbenia.unebpastpapers.fragments.SubjectsFragment;
import com.ralbenia.unebpastpapers.models.AppConfig;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.models.Grade;
import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.utilities.AnalyticsManager;
import com.ralbenia.unebpastpapers.utilities.BannerAdManager;
import com.ralbenia.unebpastpapers.utilities.BillingManager;
import com.ralbenia.unebpastpapers.utilities.InterstitialAdManager;
import com.ralbenia.unebpastpapers.utilities.MyFirebaseMessagingUtil;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.ralbenia.unebpastpapers.utilities.ShareUtil;
import com.ralbenia.unebpastpapers.viewmodel.NotificationViewModel;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;

public class MainActivity extends AppCompatActivity {
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Last grade given to onGradeSelected; the back handler reads its name when leaving
     * ExamPapersFragment, and it stays null until a grade has been chosen.
     */
    private Grade grade;
    private WeakReference<Activity> activityWeakReference;
    private DrawerLayout drawerLayout;
    /**
     * Time of the last first back press on the home screen; it starts at 0, so the first press at
     * any real clock time only shows the toast.
     */
    private long mBackPressed;
    private AppConfig appConfig;
    private BillingManager billingManager;
    private @Nullable BannerAdManager bannerAdManager;
    /**
     * Read from preferences in onCreate and onResume and replaced by the billing callback; it
     * decides whether banners and interstitials load, whether viewExam skips ads and whether the
     * header gets the premium suffix.
     */
    private BillingState billingState;
    private NavigationView navigationView;
    private @Nullable FrameLayout adContainerView;
    private Toolbar toolbar;
    /**
     * Makes loadAds run once per activity instance, even when the billing callback reports a free
     * user more than once.
     */
    private boolean adsLoaded = false;
    /**
     * The drawer counts as well. Example: drawer opened (1), paywall chosen from it (2), drawer's
     * close animation ends (1), paywall dismissed (0), and only then do the banner and native ads
     * come back.
     */
    private int openDialogCount = 0; // Counter to track how many dialogs are open

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The activity is reached through this reference for contexts passed to managers, intents
        // and dialogs. The dialog and toast helpers return early if it is cleared.
        activityWeakReference = new WeakReference<>(this);
        // Both values are read before the drawer is built, because the header suffix reads
        // billingState and the share item reads appConfig.
        appConfig = MySharedPreferences.getAppConfig(this);
        billingState = MySharedPreferences.getBillingState(this);

        // Must run before handleBackPress, whose callback reads drawerLayout.
        setUpDrawerLayout();

        // GradesFragment is added without a back stack entry, so it is the bottom screen and the
        // back handler's exit logic applies to it.
        startGradesFragment();

        handleBackPress();

        // With billing on, ads are not loaded here; the billing callback calls loadAds once it
        // knows the user is not a purchaser.
        if (AppDataStore.getInstance().isBillingEnabled()) {
            initializeBillingManager();
        } else {
            // No billing set up; proceed with initializing ads
            loadAds();
        }

        // The disclaimer reappears on every launch until its dismiss button stores the acceptance.
        if (!MySharedPreferences.isDisclaimerAccepted(this)) {
            showDisclaimerDialog();
        }

        new MyFirebaseMessagingUtil().subscribeToNotificationTopic();
    }

    private void startGradesFragment() {
        // Start the fragment
        GradesFragment gradesFragment = new GradesFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.fragment_container, gradesFragment, "GradesFragment");
        transaction.commit();
    }

    private void handleBackPress() {
        // Call the handleOnBackPressed() method when the user presses the back button
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Handle the back button event based on the current fragment
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

                if (currentFragment instanceof GradesFragment) {
                    // Close drawer
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        return;
                    }
                    // On double back press exit the activity
                    if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                        finish();
                        return;
                    } else {
                        showToast("Press back again to exit");
                    }
                    // Only reached when the press did not exit, so the window restarts from the
                    // latest press.
                    mBackPressed = System.currentTimeMillis();
                } else if (currentFragment instanceof SubjectsFragment || currentFragment instanceof MySubjectsFragment) {
                    // Handle back button press in SubjectsFragment or MySubjectsFragment
                    setActionBarTitle(getString(R.string.home));

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false); // Remove the back arrow
                    }

                    // Rebuilding re-reads the "More Apps" flag and the billing state, so the
                    // drawer and header show current values when home is reached again.
                    setUpDrawerLayout(); // Rebuild the drawer, including the "More Apps" visibility
                    unlockDrawer(); // Unlock the drawer when back to home

                    // Disabling this callback before re-dispatching lets the default handling pop
                    // the fragment back stack (or finish) without calling this method again;
                    // re-enabling keeps later presses coming here.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                } else if (currentFragment instanceof ExamPapersFragment) {
                    // Restores the title of the list beneath ExamPapersFragment: My Subjects when the
                    // papers were opened from it, else the grade stored by onGradeSelected.
                    setActionBarTitle(getSupportFragmentManager().findFragmentByTag("MySubjectsFragment") != null
                            ? getString(R.string.my_subjects) : grade.getGradeName());

                    // Same disable, dispatch, enable step as above, popping ExamPapersFragment
                    // once its title has been set.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                } else {
                    // Any other fragment gets plain default back handling by the same step.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    private void initializeBillingManager() {
        Log.d(TAG, "initializeBillingManager() - Initial billing state: " + billingState);
        // The manager is given the activity and the cached state; the listener below receives
        // every state it reports.
        billingManager = new BillingManager(activityWeakReference.get(), billingState);
        billingManager.setBillingUpdatesListener(billingState -> {
            Log.d(TAG, "Billing callback received with state: " + billingState);
            // Stored before any UI work so that later calls to loadBannerAd, viewExam and the
            // header text see the reported state.
            MainActivity.this.billingState = billingState;
            
            // Menu, header and ad changes are posted to the main thread, whatever thread the
            // callback arrives on.
            runOnUiThread(() -> {
                if (MainActivity.this.billingState == BillingState.PURCHASED) {
                    // Paid user
                    Log.d(TAG, "Premium user detected - hiding ads");
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.nav_premium).setVisible(false);
                    }
                    // hideBannerAd also raises the dialog counter and hides native ads in an exam
                    // papers list if one exists.
                    hideBannerAd();
                } else {
                    // Free User
                    Log.d(TAG, "Free user detected - initializing ads");
                    if (navigationView != null) {
                        navigationView.getMenu().findItem(R.id.nav_premium).setVisible(true);
                    }
                    // Repeated free-user callbacks reach loadAds, but its adsLoaded guard makes
                    // later calls return at once.
                    loadAds();
                }
                if (navigationView != null) {
                    // The header is re-rendered so the premium suffix matches the state just
                    // received.
                    View header = navigationView.getHeaderView(0);
                    TextView headerTitle = header.findViewById(R.id.headerTitleTextView);
                    if (headerTitle != null) {
                        updateHeaderPremiumSuffix(headerTitle);
                    }
                }
            });
        });
    }

    /**
     * Loads the banner and preloads both interstitial slots; viewExam shows only slot 1 and
     * requests it again after each use.
     */
    private void loadAds() {
        if (adsLoaded) {
            Log.d(TAG, "Ads already initialized, skipping");
            return;
        }
        adsLoaded = true;
        Log.d(TAG, "Initializing ads...");
        loadBannerAd();
        InterstitialAdManager.getInstance().loadAd1(activityWeakReference.get());
        InterstitialAdManager.getInstance().loadAd2(activityWeakReference.get());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Initialize the ViewModel
        NotificationViewModel viewModel = new ViewModelProvider(this).get(NotificationViewModel.class);

        // Observe unread count changes
        viewModel.getUnreadCountLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer unreadCount) {
                // A positive count draws the badge and zero restores the plain bell. A menu whose
                // items a fragment has replaced is left alone.
                MenuItem notificationItem = menu.findItem(R.id.nav_notifications);
                // Example: a count of 3 replaces the icon with an image built from a layout
                // showing 3 over the bell drawable.
                if (unreadCount > 0 && notificationItem != null) {
                    notificationItem.setIcon(BadgeIconConverter.convertLayoutToImage(activityWeakReference.get(),
                            unreadCount, R.drawable.ic_notifications_white_24dp));
                } else if (notificationItem != null) {
                    notificationItem.setIcon(R.drawable.ic_notifications_white_24dp);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The up arrow goes through the back dispatcher so it follows the same title, drawer and
        // back stack rules as the system back button; this branch then falls through to the
        // superclass result.
        if (id == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        } else if (id == R.id.nav_notifications) {
            startActivity(new Intent(activityWeakReference.get(), NotificationsActivity.class));
            return true;
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(activityWeakReference.get(), SettingsActivity.class));
            return true;
        } else if (id == R.id.action_search) {
            // Not Implemented
            return false;
        } else if (id == R.id.action_star) {
            // Not Implemented
            return false;
        } else if (id == R.id.action_download_all) {
            // Not Implemented
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the drawer, attaches a toggle, the menu item listener, the header texts and an
     * ad-visibility listener; called from onCreate and again when the back handler returns home.
     */
    public void setUpDrawerLayout() {
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);

        // Hide/show "More Apps" based on the app data settings
        MenuItem moreAppsItem = navigationView.getMenu().findItem(R.id.nav_more_apps);
        if (moreAppsItem != null) {
            moreAppsItem.setVisible(AppDataStore.getInstance().isSuggestedAppsEnabled());
        }

        navigationView.setNavigationItemSelectedListener(menuItem -> {
            // The drawer starts closing before the item is handled; its onDrawerClosed then lowers
            // the dialog counter once the animation ends, after any dialog opened here has raised
            // it.
            drawerLayout.closeDrawer(GravityCompat.START);
            int id = menuItem.getItemId();
            if (id == R.id.nav_my_subjects) {
                openMySubjectsFragment();
            } else if (id == R.id.nav_help) {
                startActivity(new Intent(activityWeakReference.get(), HelpActivity.class));
            } else if (id == R.id.nav_about) {
                startActivity(new Intent(activityWeakReference.get(), AboutActivity.class));
            } else if (id == R.id.nav_more_apps) {
                startActivity(new Intent(activityWeakReference.get(), SuggestedAppsActivity.class));
            } else if (id == R.id.nav_premium) {
                showPaywallDialog();
            } else if (id == R.id.nav_share) {
                // The message is the app name followed by the store link from the saved config.
                String shareMessage = "Download " + getString(R.string.app_name) + ": " + appConfig.getPlayStoreAppURL();
                ShareUtil.shareApp(activityWeakReference.get(), shareMessage);
            } else if (id == R.id.nav_feedback) {
                startActivity(new Intent(activityWeakReference.get(), FeedbackActivity.class));
            }
            return true;
        });

        View headerView = navigationView.getHeaderView(0);
        TextView versionTextView = headerView.findViewById(R.id.versionTextView);
        // Shows the version label followed by BuildConfig.VERSION_NAME, separated by a space.
        versionTextView.setText(String.format("%s %s", getString(R.string.version), BuildConfig.VERSION_NAME));

        TextView headerTitle = headerView.findViewById(R.id.headerTitleTextView);
        if (headerTitle != null) {
            updateHeaderPremiumSuffix(headerTitle);
        }

        // Add a listener to handle banner ad visibility when drawer state changes
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                hideBannerAd();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                showBannerAd();
            }
        });
    }

    /**
     * The null check covers calls made before setUpDrawerLayout has assigned drawerLayout.
     */
    public void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void lockDrawer() {
        if (drawerLayout != null) {
            // LOCKED_CLOSED keeps the drawer shut and blocks the swipe gesture while a grade's
            // subjects are shown; the back handler unlocks it on returning home.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setActionBarTitle(String title) {
        // Without an action bar the title cannot be set, so the call does nothing.
        if (getSupportActionBar() == null) {
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Stores the grade for later titles, shows the up arrow, locks the drawer, titles the bar with
     * the grade name and puts that grade's subjects over the grades list.
     */
    public void onGradeSelected(Grade grade) {
        this.grade = grade;
        // Show the back arrow in the app bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Set the drawer toggle to sync with the back arrow
        setSupportActionBar(toolbar);
        lockDrawer();
        setActionBarTitle(grade.getGradeName());

        SubjectsFragment subjectsFragment = SubjectsFragment.newInstance(grade);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // add rather than replace keeps GradesFragment in the container beneath, so popping this
        // entry shows it again without recreating it.
        transaction.add(R.id.fragment_container, subjectsFragment, "SubjectsFragment");
        transaction.addToBackStack("GradesFragment");
        transaction.commit();
    }

    /**
     * Puts the subject's exam papers over the current list with a back stack entry, then logs the
     * subject's slug to analytics.
     */
    public void onSubjectSelected(Subject subject) {
        // Create a new fragment instance
        ExamPapersFragment fragment = ExamPapersFragment.newInstance(subject);

        // Start the fragment transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, fragment, "ExamPapersFragment");
        transaction.addToBackStack("SubjectsFragment");
        transaction.commit();

        AnalyticsManager.getInstance(this).logSubjectAccessed(subject.getSubjectSlug());
    }

    /**
     * Opened from the drawer; unlike onGradeSelected it neither locks the drawer nor changes the
     * title here.
     */
    private void openMySubjectsFragment() {
        // Show the back arrow in the app bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Set the drawer toggle to sync with the back arrow
        setSupportActionBar(toolbar);

        MySubjectsFragment mySubjectsFragment = new MySubjectsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes GradesFragment from the container; popping this entry reverses the
        // replace and brings GradesFragment back.
        transaction.replace(R.id.fragment_container, mySubjectsFragment, "MySubjectsFragment");
        transaction.addToBackStack("GradesFragment");
        transaction.commit();
    }

    /**
     * Builds a new BannerAdManager for non-purchasers. If the dialog counter is above zero, the ad
     * is hidden before loading, so a banner that finishes loading while the disclaimer is open
     * stays hidden until the counter returns to zero.
     */
    public void loadBannerAd() {
        Log.d(TAG, "loadBannerAd() called - BillingState: " + billingState + ", DEBUG: " + BuildConfig.DEBUG);
        // Disable ads for premium users
        if (billingState != BillingState.PURCHASED) {
            adContainerView = findViewById(R.id.adContainerView);
            String bannerId = AppDataStore.getInstance().getBanner1();
            Log.d(TAG, "Loading banner ad with ID: " + bannerId);

            bannerAdManager = new BannerAdManager(this, adContainerView, bannerId, billingState);
            if (openDialogCount > 0) {
                bannerAdManager.hideAd();
            }
            bannerAdManager.loadBannerAd();
        } else {
            Log.d(TAG, "Premium user - hiding banner ad");
            // adContainerView is only set by an earlier non-premium load, so it is null, and
            // nothing is hidden, if a purchaser never loaded a banner in this instance.
            if (adContainerView != null) {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        // The banner, if one was built, is paused, resumed and destroyed in step with the
        // activity.
        if (bannerAdManager != null) {
            bannerAdManager.pauseAd();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored state so this activity sees a value saved while it was paused;
        // refreshEntitlement may then report a fresh state through the billing listener.
        billingState = MySharedPreferences.getBillingState(this);
        if (billingManager != null) {
            billingManager.refreshEntitlement();
        }
        if (bannerAdManager != null) {
            bannerAdManager.resumeAd();
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAdManager != null) {
            bannerAdManager.destroyAd();
        }
        super.onDestroy();
    }

    /**
     * Each call must be matched by a showBannerAd call, or the counter never returns to zero and
     * ads stay hidden.
     */
    public void hideBannerAd() {
        openDialogCount++;
        toggleNativeAds(true);
        if (bannerAdManager != null) {
            bannerAdManager.hideAd();
        }
        System.out.println("ADS HIDDEN (Dialog count: " + openDialogCount + ")");
    }

    public void showBannerAd() {
        // Clamped at zero so extra showBannerAd calls cannot drive the counter negative and
        // unbalance later hides.
        openDialogCount = Math.max(0, openDialogCount - 1);
        if (openDialogCount == 0) {
            toggleNativeAds(false);
            if (bannerAdManager != null) {
                bannerAdManager.showAd();
            }
        }
    }

    private void toggleNativeAds(boolean shouldHide) {
        // The visible fragment is checked first; the tag lookup also finds an ExamPapersFragment
        // that is in the manager but not the one the container reports.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ExamPapersFragment examPapersFragment = null;
        if (currentFragment instanceof ExamPapersFragment) {
            examPapersFragment = (ExamPapersFragment) currentFragment;
        } else {
            // Try to find it by tag in back stack if fragment_container isn't it
            currentFragment = getSupportFragmentManager().findFragmentByTag("ExamPapersFragment");
            if (currentFragment instanceof ExamPapersFragment) {
                examPapersFragment = (ExamPapersFragment) currentFragment;
            }
        }

        if (examPapersFragment != null) {
            if (shouldHide) {
                examPapersFragment.hideNativeAds();
            } else {
                examPapersFragment.showNativeAds();
            }
        }
    }

    /**
     * Purchasers open the paper at once. Others increment a stored action count, and when that
     * count calls for it, the paper opens only after the interstitial closes or fails to show.
     */
    public void viewExam(ExamPaper examPaper) {
        // Only show ads for non-premium users
        if (billingState == BillingState.PURCHASED) {
            // Premium users - no ads
            startViewExamActivity(examPaper);
            return;
        }

        boolean shouldAttemptInterstitial = MySharedPreferences.incrementActionCountAndShouldAttemptInterstitial(
                activityWeakReference.get()
        );

        if (shouldAttemptInterstitial) {
            InterstitialAdManager.getInstance().showAd1(activityWeakReference.get(), new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d("TAG", "The ad was dismissed.");
                    // Dismissal and failure both open the paper and request slot 1 again, so the
                    // user always reaches the exam whether or not the ad appears.
                    startViewExamActivity(examPaper);
                    InterstitialAdManager.getInstance().loadAd1(activityWeakReference.get());
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.d("TAG", "The ad failed to show: " + adError.getMessage());
                    startViewExamActivity(examPaper);
                    InterstitialAdManager.getInstance().loadAd1(activityWeakReference.get());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("TAG", "The ad was shown.");
                    // The stored action count is reset only when an ad is actually displayed.
                    MySharedPreferences.resetActionCount(activityWeakReference.get());
                }
            });
        } else {
            startViewExamActivity(examPaper);
            // No ad this time; the paper opens and slot 1 is requested again.
            InterstitialAdManager.getInstance().loadAd1(activityWeakReference.get());
        }
    }

    private void startViewExamActivity(ExamPaper examPaper) {
        Intent intent = new Intent(activityWeakReference.get(), ViewExamActivity.class);
        // This putExtra overload compiles only because ExamPaper is Serializable or Parcelable;
        // ViewExamActivity reads it under the "examPaper" key.
        intent.putExtra("examPaper", examPaper); // Pass the object directly
        startActivity(intent);
    }

    public void showProgressingDialog() {
        Activity activity = activityWeakReference.get();
        // Returns early if the activity reference has been cleared, showing nothing.
        if (activity == null) return;

        // Inflate the loading layout
        @SuppressLint("InflateParams") View loadingView = LayoutInflater.from(activity).inflate(R.layout.dialog_processing, null);

        // Build the AlertDialog
        AlertDialog processingDialog = new AlertDialog.Builder(activity).create();
        // Not cancelable, so back presses and outside taps do not close this dialog.
        processingDialog.setCancelable(false);
        processingDialog.setView(loadingView);

        // Show the AlertDialog
        processingDialog.show();
    }

    /**
     * Sets the header title, adding the premium suffix after a space for purchasers.
     */
    private void updateHeaderPremiumSuffix(TextView headerTitleTextView) {
        String fullTitle = getString(R.string.nav_header_title);
        if (billingState == BillingState.PURCHASED) {
            headerTitleTextView.setText(String.format("%s %s", fullTitle, getString(R.string.premium_suffix)));
        } else {
            headerTitleTextView.setText(fullTitle);
        }
    }

    /**
     * Hides ads while the paywall is open; the dismiss listener below restores them, and every way
     * of closing the dialog goes through dismiss, so each hide is matched once.
     */
    private void showPaywallDialog() {
        Activity activity = activityWeakReference.get();
        if (activity == null) return;

        // Hide banner ad while dialog is shown
        hideBannerAd();

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_paywall, null);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(true)
                .create();

        View optionMonthly = view.findViewById(R.id.option_monthly);
        View optionYearly = view.findViewById(R.id.option_yearly);
        View btnClose = view.findViewById(R.id.btn_close);

        if (optionMonthly != null) {
            optionMonthly.setOnClickListener(v -> {
                if (billingManager != null) {
                    // Base plan identifiers come from AppDataStore; when billing is disabled
                    // billingManager is null and the option only closes the dialog.
                    billingManager.launchSubscription(AppDataStore.getInstance().getSubscriptionBasePlan1());
                }
                dialog.dismiss();
            });
        }

        if (optionYearly != null) {
            optionYearly.setOnClickListener(v -> {
                if (billingManager != null) {
                    billingManager.launchSubscription(AppDataStore.getInstance().getSubscriptionBasePlan2());
                }
                dialog.dismiss();
            });
        }

        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }

        // Restore banner ad when dialog is dismissed
        dialog.setOnDismissListener(v -> showBannerAd());

        dialog.show();
    }

    private void showToast(String message) {
        Activity activity = activityWeakReference.get();
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the disclaimer as a non-cancelable dialog; only its button closes it, storing
     * acceptance first so later launches skip it.
     */
    private void showDisclaimerDialog() {
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }

        hideBannerAd();

        // Inflate dialog view
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_disclaimer, null);

        // Build the dialog
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();

        // Load HTML content and disable links
        WebView webView = view.findViewById(R.id.webView2);
        // The style prefix draws links without underline and turns off pointer events, so the
        // disclaimer's links cannot be followed; the base URL and history URL are null.
        webView.loadDataWithBaseURL(null, "<style>a { color: #0000EE; text-decoration: none; pointer-events: none; }</style>" + AppDataStore.getInstance().getAppDisclaimer(), "text/html", "utf-8", null);

        // Set up dismiss button
        View dismissButton = view.findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(v -> {
            MySharedPreferences.setDisclaimerAccepted(activity);
            dialog.dismiss();
        });

        // Pairs with the hideBannerAd call above, restoring ads once the disclaimer closes.
        dialog.setOnDismissListener(v -> showBannerAd());

        dialog.show();
    }

}
