/*
 * Loads a rewarded ad behind a non-cancelable progress dialog and plays it as soon as it arrives,
 * through one shared instance. loadRewardedAd shows the dialog and requests the ad; on success it
 * dismisses the dialog and calls showRewardedAd, which plays the ad and runs an optional onDismiss
 * when the user closes it. If the load fails, the dialog is closed, a toast is shown, and
 * MainActivity or ViewExamActivity is asked to show its banner instead. The loaded ad and the open
 * dialog are single shared fields, so each load replaces the previous ones.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.ViewExamActivity;
import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdManager {

    private static RewardedAdManager instance;
    /**
     * Set by a successful load and cleared as soon as the ad is shown, so a loaded ad can be
     * played only once.
     */
    private RewardedAd mRewardedAd;

    /**
     * Holds the dialog from the latest showProgressDialog call; the load callbacks dismiss
     * whichever dialog this field holds when they run.
     */
    private AlertDialog mProcessingDialog;

    private RewardedAdManager() {
    }

    public static synchronized RewardedAdManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdManager();
        }
        return instance;
    }

    public void loadRewardedAd(Activity activity, String adUnitId, OnUserEarnedRewardListener rewardListener) {
        loadRewardedAd(activity, adUnitId, rewardListener, null);
    }

    /**
     * When ads are disabled, onDismiss runs at once, so callers that continue from it proceed as
     * if the ad had closed; the reward listener is not called.
     */
    public void loadRewardedAd(Activity activity, String adUnitId, OnUserEarnedRewardListener rewardListener, Runnable onDismiss) {
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            Log.d("TAG", "Ads disabled: skipping rewarded ad load");
            if (onDismiss != null) onDismiss.run();
            return;
        }
        showProgressDialog(activity);
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d("TAG", loadAdError.getMessage());
                mRewardedAd = null;
                mProcessingDialog.dismiss();
                showToast(activity,"Ad failed to load");
                // Any other Activity type gets only the toast.
                if(activity instanceof ViewExamActivity){
                    ((ViewExamActivity) activity).showBannerAd();
                }else if(activity instanceof MainActivity){
                    ((MainActivity) activity).showBannerAd();
                }
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                mProcessingDialog.dismiss();
                // The ad is played as soon as it arrives, reusing the caller's reward listener and
                // onDismiss.
                showRewardedAd(activity, rewardListener, onDismiss);
                Log.d("TAG", "onAdLoaded");
            }
        });

    }

    public void showRewardedAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showRewardedAd(activity, rewardListener, null);
    }

    /**
     * Plays the stored ad; if none is loaded, it only shows a toast, and neither the reward
     * listener nor onDismiss runs.
     */
    public void showRewardedAd(Activity activity, OnUserEarnedRewardListener rewardListener, Runnable onDismiss) {
        if (mRewardedAd != null) {
            mRewardedAd.show(activity, rewardListener);
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("TAG", "Ad was shown.");
                    mRewardedAd = null;
                }

                // A failed show only logs: onDismiss does not run, and mRewardedAd stays set
                // because onAdShowedFullScreenContent never fired.
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    Log.d("TAG", "Ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d("TAG", "Ad was dismissed.");
                    if (onDismiss != null) {
                        onDismiss.run();
                    }
                }
            });
        } else {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
            showToast(activity, "The rewarded ad wasn't ready yet");
        }
    }

    private void showToast(Activity activity,String message){
        Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Public so other callers can show the same blocking dialog; only the load callbacks dismiss
     * it, through mProcessingDialog.
     */
    public void showProgressDialog(Activity activity) {
        // Inflate the custom layout for the progress dialog
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_processing, null);

        // Create the AlertDialog with the custom view
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog progressDialog = builder.create();

        // Prevent the dialog from being canceled by touching outside or the back button
        progressDialog.setCancelable(false);

        // Set the custom view
        progressDialog.setView(dialogView);

        // Show the dialog
        progressDialog.show();

        mProcessingDialog = progressDialog;
    }


}
