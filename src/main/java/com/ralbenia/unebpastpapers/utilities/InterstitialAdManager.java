/*
 * Keeps two independent slots of preloaded interstitial ads, each with its own queue, loading flag
 * and retry counter, while one shared last-shown time enforces a one-minute gap across both.
 * loadAd1 and loadAd2 request an ad only when ads are enabled, the slot's queue is below
 * MIN_ADS_IN_QUEUE and no request is in flight. showAd1 and showAd2 take the next queued ad and
 * refill the slot. Whenever no ad can be shown they call the callback's
 * onAdDismissedFullScreenContent at once, so callers continue the same way with or without an ad.
 * A failed load triggers a delayed retry with capped backoff and jitter.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class InterstitialAdManager {
    /**
     * Created lazily by the synchronized getInstance, giving one instance per process.
     */
    private static InterstitialAdManager instance;
    private static final int NUMBER_OF_ADS = 1;
    private final Queue<InterstitialAd> adQueue1 = new LinkedList<>();
    private final Queue<InterstitialAd> adQueue2 = new LinkedList<>();
    /**
     * Set before a load request and cleared in both load callbacks, so a slot never has two
     * requests in flight.
     */
    private boolean ad1IsLoading = false;
    private boolean ad2IsLoading = false;
    /**
     * Shared by both slots, so showing ad 1 also holds back ad 2 for COOLDOWN_PERIOD. The starting
     * value of zero lets the first show pass.
     */
    private long lastAdShownTime = 0;
    private static final long COOLDOWN_PERIOD = 60000; // 1 minute

    private static final int MIN_ADS_IN_QUEUE = 1;

    // backoff/retry control
    private int retryCount1 = 0;
    /**
     * Failure counts for each slot. Each is raised before a retry is scheduled and reset to zero
     * only by a successful load.
     */
    private int retryCount2 = 0;
    /**
     * With the value 1, one automatic retry follows a failure: the first failure schedules a
     * retry, and the second finds the count at 2 and stops.
     */
    private static final int MAX_RETRY_COUNT = 1;
    private static final long BASE_BACKOFF_MS = 1500L;
    private static final long MAX_BACKOFF_MS = 10_000L;
    private final Random random = new Random();

    private static final int JITTER_MS = 250;

    private InterstitialAdManager() {
    }

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    private void loadInterstitialAd(Activity activity, InterstitialSlot slot) {
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            Log.i("TAG", "Ads disabled: skipping interstitial load for slot=" + slot);
            return;
        }
        // The slot's condition is checked before the loading flag is set, so repeated load calls
        // do nothing while a request is pending or the queue is full.
        if ((slot == InterstitialSlot.InterstitialAd1 && adQueue1.size() < MIN_ADS_IN_QUEUE && !ad1IsLoading) ||
                (slot == InterstitialSlot.InterstitialAd2 && adQueue2.size() < MIN_ADS_IN_QUEUE && !ad2IsLoading)) {
            if (slot == InterstitialSlot.InterstitialAd1) {
                ad1IsLoading = true;
            } else {
                ad2IsLoading = true;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id for each slot comes from AppDataStore.
            InterstitialAd.load(activity, slot == InterstitialSlot.InterstitialAd1 ? AppDataStore.getInstance().getInterstitial1() : AppDataStore.getInstance().getInterstitial2(),
                    adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            if (slot == InterstitialSlot.InterstitialAd1) {
                                adQueue1.offer(ad);
                                ad1IsLoading = false;
                                retryCount1 = 0; // reset backoff after success
                                if (adQueue1.size() < MIN_ADS_IN_QUEUE) {
                                    loadInterstitialAd(activity, InterstitialSlot.InterstitialAd1);
                                }
                            } else {
                                adQueue2.offer(ad);
                                ad2IsLoading = false;
                                retryCount2 = 0; // reset backoff after success
                                if (adQueue2.size() < MIN_ADS_IN_QUEUE) {
                                    loadInterstitialAd(activity, InterstitialSlot.InterstitialAd2);
                                }
                            }
                            Log.i("TAG", "Interstitial loaded into queue: slot=" + slot + ", q1=" + adQueue1.size() + ", q2=" + adQueue2.size());
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            if (slot == InterstitialSlot.InterstitialAd1) {
                                ad1IsLoading = false;
                            } else {
                                ad2IsLoading = false;
                            }
                            Log.i("TAG", "Interstitial failed to load for slot=" + slot + " - " + adError.getMessage());
                            // The counter is raised before scheduleRetry, so the first retry is
                            // computed with retryCount 1.
                            if (slot == InterstitialSlot.InterstitialAd1) {
                                retryCount1++;
                                scheduleRetry1(activity);
                            } else {
                                retryCount2++;
                                scheduleRetry2(activity);
                            }
                        }
                    });
        }
    }

    public void loadAd1(Activity activity) {
        loadInterstitialAd(activity, InterstitialSlot.InterstitialAd1);
    }

    public void showAd1(Activity activity, FullScreenContentCallback callback) {
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            callback.onAdDismissedFullScreenContent();
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Inside the cooldown, or with no ad queued, the callback is told the ad was dismissed, so
        // the caller's flow continues without an ad.
        if ((currentTime - lastAdShownTime) < COOLDOWN_PERIOD) {
            callback.onAdDismissedFullScreenContent();
            return;
        }
        InterstitialAd ad = adQueue1.poll();
        if (ad != null) {
            ad.setFullScreenContentCallback(callback);
            ad.show(activity);
            // The cooldown clock starts at show time, and the slot refills once its queue drops
            // below the minimum.
            lastAdShownTime = currentTime;
            if (adQueue1.size() < MIN_ADS_IN_QUEUE) {
                loadInterstitialAd(activity, InterstitialSlot.InterstitialAd1);
            }
        } else {
            callback.onAdDismissedFullScreenContent();
            // A load starts here only when none is pending; loadInterstitialAd checks the same
            // flag again.
            if (!ad1IsLoading) loadInterstitialAd(activity, InterstitialSlot.InterstitialAd1);
        }
    }

    public void loadAd2(Activity activity) {
        loadInterstitialAd(activity, InterstitialSlot.InterstitialAd2);
    }

    /**
     * Same flow as showAd1, using slot 2's queue and flag and the shared lastAdShownTime.
     */
    public void showAd2(Activity activity, FullScreenContentCallback callback) {
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            callback.onAdDismissedFullScreenContent();
            return;
        }
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastAdShownTime) < COOLDOWN_PERIOD) {
            callback.onAdDismissedFullScreenContent();
            return;
        }
        InterstitialAd ad = adQueue2.poll();
        if (ad != null) {
            ad.setFullScreenContentCallback(callback);
            ad.show(activity);
            lastAdShownTime = currentTime;
            if (adQueue2.size() < MIN_ADS_IN_QUEUE) {
                loadInterstitialAd(activity, InterstitialSlot.InterstitialAd2);
            }
        } else {
            callback.onAdDismissedFullScreenContent();
            if (!ad2IsLoading) loadInterstitialAd(activity, InterstitialSlot.InterstitialAd2);
        }
    }

    private boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing();
    }

    /**
     * Doubles BASE_BACKOFF_MS per retry, but the shift is capped at MAX_RETRY_COUNT (1).
     * retryCount 0 gives 1500 ms, and 1 or more gives 3000 ms, so the 10 s cap is not reached with
     * these values. Then 0 to 249 ms of random jitter is added, for example 3000 + 120 = 3120 ms.
     */
    private long computeDelayMs(int retryCount) {
        long delay = BASE_BACKOFF_MS * (1L << Math.min(retryCount, MAX_RETRY_COUNT));
        if (delay > MAX_BACKOFF_MS) delay = MAX_BACKOFF_MS;
        return delay + random.nextInt(JITTER_MS);
    }

    /**
     * Ends the retry chain if ads are disabled or the delayed load's activity is finishing. After
     * the limit only automatic retries stop; direct loadAd1 calls still request ads until a
     * success resets the count.
     */
    private void scheduleRetry1(Activity activity) {
        if (!AppDataStore.getInstance().isAdsEnabled()) return;
        if (isActivityInvalid(activity)) return;
        if (retryCount1 > MAX_RETRY_COUNT) {
            Log.i("TAG", "Max retries reached (interstitial1); suppressing further requests. retryCount=" + retryCount1);
            return;
        }
        long delayMs = computeDelayMs(retryCount1);
        Log.i("TAG",  "Scheduling retry (interstitial1): retryCount=" + retryCount1 + ", delayMs=" + delayMs);
        // Posted on the main looper. The delayed call goes back through loadInterstitialAd, so its
        // enabled, queue and loading checks run again.
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadInterstitialAd(activity, InterstitialSlot.InterstitialAd1), delayMs);
    }

    /**
     * Mirror of scheduleRetry1, using slot 2's counter.
     */
    private void scheduleRetry2(Activity activity) {
        if (!AppDataStore.getInstance().isAdsEnabled()) return;
        if (isActivityInvalid(activity)) return;
        if (retryCount2 > MAX_RETRY_COUNT) {
            Log.i("TAG", "Max retries reached (interstitial2); suppressing further requests. retryCount=" + retryCount2);
            return;
        }
        long delayMs = computeDelayMs(retryCount2);
        Log.i("TAG", "Scheduling retry (interstitial2): retryCount=" + retryCount2 + ", delayMs=" + delayMs);
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadInterstitialAd(activity, InterstitialSlot.InterstitialAd2), delayMs);
    }

    /**
     * Selects which queue, flag, counter and ad unit id a load uses.
     */
    public enum InterstitialSlot {
        InterstitialAd1, InterstitialAd2
    }
}
