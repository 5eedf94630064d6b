/*
 * Controls one adaptive banner inside a given container. loadBannerAd decides whether ads may
 * appear at all, builds and requests the banner, and sets its visibility once the load succeeds or
 * fails. Visibility depends on three conditions kept together: the global ads switch, the billing
 * state given at construction, and a suppressed flag that hideAd and showAd toggle. The pause,
 * resume and destroy calls pass host lifecycle events on to the banner and do nothing if no banner
 * was built.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdManager {
    private final Activity activity;
    private final FrameLayout adContainerView;
    private final String adId;
    private final BillingState billingState;
    private AdView mAdView;
    private boolean suppressed = false;

    public BannerAdManager(Activity activity,
                           FrameLayout adContainerView,
                           String adId,
                           BillingState billingState) {
        this.activity = activity;
        this.adContainerView = adContainerView;
        this.adId = adId;
        this.billingState = billingState;
    }

    public void loadBannerAd() {
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            if (adContainerView != null) adContainerView.setVisibility(View.GONE);
            return;
        }

        // The billing state is final, so a purchase made later is only reflected by a new manager.
        if (billingState == BillingState.PURCHASED) {
            adContainerView.setVisibility(View.GONE);
            return;
        }

        mAdView = new AdView(activity);
        mAdView.setAdUnitId(adId);
        mAdView.setAdSize(getAdSize());
        // Clearing the container first means a repeated call replaces the previous banner rather
        // than adding a second one beside it.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        mAdView.loadAd(new AdRequest.Builder().build());

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Rechecked here because the ads switch or the suppressed flag can change between
                // the request and the moment the load finishes.
                boolean allowed = AppDataStore.getInstance().isAdsEnabled()
                        && billingState != BillingState.PURCHASED
                        && !suppressed;
                adContainerView.setVisibility(allowed ? View.VISIBLE : View.GONE);
                Log.d("BannerAdManager", "Ad loaded successfully; suppressed=" + suppressed + ", allowed=" + allowed);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("BannerAdManager", "Ad failed to load: " + adError.getMessage() + " - Code: " + adError.getCode());
                adContainerView.setVisibility(View.GONE);     // hide empty space
            }
        });
    }

    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float adWidthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Converts the screen width from pixels to density-independent units, truncating the
        // result: 1080 px at density 2.75 gives 392.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Does nothing when loadBannerAd returned early, because no AdView was created in that case.
     */
    public void pauseAd() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void resumeAd() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void destroyAd() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    /**
     * Hides the banner and keeps it hidden when an ad finishes loading later
     */
    public void hideAd() {
        suppressed = true;
        if (adContainerView != null) adContainerView.setVisibility(View.GONE);
    }

    /**
     * Lifts the suppression and shows the banner if allowed
     */
    public void showAd() {
        suppressed = false;
        if (adContainerView != null) {
            if (AppDataStore.getInstance().isAdsEnabled() && billingState != BillingState.PURCHASED) {
                adContainerView.setVisibility(View.VISIBLE);
            } else {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }
}
