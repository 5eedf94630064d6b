/*
 * Keeps a small stock of preloaded native ads for two separate app areas, plus a one-slot store
 * for a third ad unit, all behind one shared instance. loadNativeAds1/2 request one ad from that
 * area's unit id in AppDataStore, but only when no request is pending and the queue is below
 * MIN_ADS_IN_QUEUE. The loaded ad is queued, and that queue's listeners are told on the main
 * thread. getNativeAd1/2 hand out the oldest ad and ask for a replacement, and a failed load is
 * retried once after a jittered delay. Queues, flags and retry counters are unsynchronized fields
 * shared by callers, ad callbacks and posted retries.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdManager {

    private static final String TAG = "NativeAdManager";

    /**
     * Callback for screens waiting on a queue; it runs on the main thread each time an ad is added
     * to the queue it subscribed to, and getNativeAd1 or getNativeAd2 must still be called to take
     * the ad.
     */
    public interface AdAvailabilityListener {
        void onAdAvailable();
    }

    /**
     * Created lazily by getInstance and kept for the life of the process, so the queues outlive
     * any single Activity.
     */
    private static NativeAdManager instance;

    // Two separate ad queues for different parts of the app
    private final Queue<NativeAd> adQueue1 = new LinkedList<>();
    private final Queue<NativeAd> adQueue2 = new LinkedList<>();

    // Loading state flags for each queue
    private boolean isLoadingAds1 = false;
    /**
     * Set just before a request is sent and cleared in its success or failure callback; while it
     * is true, further load calls return early, so each queue has at most one request in flight.
     */
    private boolean isLoadingAds2 = false;

    // Listeners for each queue
    private final CopyOnWriteArrayList<AdAvailabilityListener> listeners1 = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write lists let a listener add or remove itself from inside onAdAvailable without
     * disturbing the iteration in progress.
     */
    private final CopyOnWriteArrayList<AdAvailabilityListener> listeners2 = new CopyOnWriteArrayList<>();

    // Retry counters for each queue
    private int retryCount1 = 0;
    /**
     * Consecutive failures per queue; reset to 0 by any successful load and compared with
     * MAX_RETRY_COUNT in scheduleRetry1/2.
     */
    private int retryCount2 = 0;

    /**
     * With a limit of 1, a run of failures gets one automatic retry: the first failure makes the
     * count 1 and schedules a retry, and the second makes it 2, which exceeds the limit, so
     * nothing more is scheduled until a later load succeeds.
     */
    private static final int MAX_RETRY_COUNT = 1;
    private static final long BASE_BACKOFF_MS = 1500L;
    private static final long MAX_BACKOFF_MS = 10_000L;
    private static final int JITTER_MS = 250;

    private static final int NUMBER_OF_ADS = 1;
    /**
     * A load is skipped once a queue holds this many ads, and a take that leaves fewer triggers a
     * refill; at 1, with one request in flight at most, a queue normally holds at most one
     * prefetched ad.
     */
    private static final int MIN_ADS_IN_QUEUE = 1;

    private final Random random = new Random();

    private NativeAdManager() {}

    /**
     * Null is ignored; the list accepts duplicates, so a listener added twice is notified twice
     * per ad.
     */
    public void addQueue1Listener(AdAvailabilityListener l) {
        if (l != null) {
            listeners1.add(l);
            Log.i(TAG, "addQueue1Listener: totalListeners=" + listeners1.size());
        }
    }

    /**
     * Removes a single registration, so a listener added twice must be removed twice to stop its
     * callbacks.
     */
    public void removeQueue1Listener(AdAvailabilityListener l) {
        if (l != null) {
            listeners1.remove(l);
            Log.i(TAG, "removeQueue1Listener: totalListeners=" + listeners1.size());
        }
    }

    /**
     * Delivery is posted to the main looper, so listeners always run on the UI thread; a listener
     * that throws is logged and the remaining ones still run.
     */
    private void notifyQueue1Available() {
        Log.i(TAG, "Notifying queue1 listeners: count=" + listeners1.size() + ", queueSize=" + adQueue1.size());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AdAvailabilityListener l : listeners1) {
                try {
                    l.onAdAvailable();
                } catch (Throwable t) {
                    Log.w(TAG, "AdAvailabilityListener threw", t);
                }
            }
        });
    }

    public void addQueue2Listener(AdAvailabilityListener l) {
        if (l != null) {
            listeners2.add(l);
            Log.i(TAG, "addQueue2Listener: totalListeners=" + listeners2.size());
        }
    }

    public void removeQueue2Listener(AdAvailabilityListener l) {
        if (l != null) {
            listeners2.remove(l);
            Log.i(TAG, "removeQueue2Listener: totalListeners=" + listeners2.size());
        }
    }

    /**
     * Same delivery rules as notifyQueue1Available, applied to queue2's listeners.
     */
    private void notifyQueue2Available() {
        Log.i(TAG, "Notifying queue2 listeners: count=" + listeners2.size() + ", queueSize=" + adQueue2.size());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (AdAvailabilityListener l : listeners2) {
                try {
                    l.onAdAvailable();
                } catch (Throwable t) {
                    Log.w(TAG, "AdAvailabilityListener threw", t);
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; nothing else in the
     * class is synchronized.
     */
    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }

    // ========== QUEUE 1 METHODS ==========

    public void loadNativeAds1(Activity activity) {
        // None of the early returns touches isLoadingAds1, so a skipped call never blocks a later
        // one.
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            Log.i(TAG, "Ads disabled: skipping native load (queue1)");
            return;
        }
        if (activity == null) {
            Log.w(TAG, "loadNativeAds1: activity is null, request ignored");
            return;
        }
        if (isActivityInvalid(activity)) {
            Log.w(TAG, "loadNativeAds1: activity is invalid/finishing, request ignored");
            return;
        }
        // With MIN_ADS_IN_QUEUE at 1, an empty queue with no pending request sends a request; one
        // queued ad or an outstanding request makes the call a no-op.
        if (isLoadingAds1 || adQueue1.size() >= MIN_ADS_IN_QUEUE) {
            Log.i(TAG, "loadNativeAds1 skipped: isLoading=" + isLoadingAds1 + ", queueSize=" + adQueue1.size());
            return;
        }

        // Raised before the request is built, so a re-entrant call from getNativeAd1 or a listener
        // sees the load as pending.
        isLoadingAds1 = true;
        String nativeAdUnitId = AppDataStore.getInstance().getNativeAdv1();

        // The Activity is captured by both callbacks and by any retry they schedule, so it stays
        // referenced until the request ends or the retry runs.
        AdLoader adLoader = new AdLoader.Builder(activity, nativeAdUnitId)
                .forNativeAd(nativeAd -> {
                    adQueue1.offer(nativeAd);
                    Log.i(TAG, "Ad loaded (queue1): queueSize=" + adQueue1.size());
                    // When this callback runs on the main thread, the posted listeners run after
                    // it returns, and by then isLoadingAds1 is already false.
                    notifyQueue1Available();

                    // Reset backoff after success
                    retryCount1 = 0;
                    isLoadingAds1 = false;

                    // Refill only if still needed
                    if (adQueue1.size() < MIN_ADS_IN_QUEUE) {
                        loadNativeAds1(activity);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e(TAG, "Failed to load native ad (queue1): " + loadAdError.getMessage());
                        // Cleared before the retry is scheduled so the delayed loadNativeAds1
                        // passes the in-flight guard.
                        isLoadingAds1 = false;

                        // Incremented before scheduling so that scheduleRetry1 counts this
                        // failure: the first failure gives 1 and a retry after 3000 to 3249 ms,
                        // and the second gives 2 and stops.
                        retryCount1++;
                        scheduleRetry1(activity);
                    }
                })
                .build();

        Log.i(TAG, "Ad request sent (queue1): unit=" + nativeAdUnitId
                + ", queueSizeBefore=" + adQueue1.size() + ", listeners=" + listeners1.size()
                + ", retryCount=" + retryCount1);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    // ========== QUEUE 2 METHODS ==========

    public void loadNativeAds2(Activity activity) {
        // Mirrors loadNativeAds1 with queue2's unit id, flag, counter, listeners and retry
        // scheduler; the two queues share no state.
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            Log.i(TAG, "Ads disabled: skipping native load (queue2)");
            return;
        }
        if (activity == null) {
            Log.w(TAG, "loadNativeAds2: activity is null, request ignored");
            return;
        }
        if (isActivityInvalid(activity)) {
            Log.w(TAG, "loadNativeAds2: activity is invalid/finishing, request ignored");
            return;
        }
        if (isLoadingAds2 || adQueue2.size() >= MIN_ADS_IN_QUEUE) {
            Log.i(TAG, "loadNativeAds2 skipped: isLoading=" + isLoadingAds2 + ", queueSize=" + adQueue2.size());
            return;
        }

        isLoadingAds2 = true;
        String nativeAdUnitId = AppDataStore.getInstance().getNativeAdv2();

        AdLoader adLoader = new AdLoader.Builder(activity, nativeAdUnitId)
                .forNativeAd(nativeAd -> {
                    adQueue2.offer(nativeAd);
                    Log.i(TAG, "Ad loaded (queue2): queueSize=" + adQueue2.size());
                    notifyQueue2Available();

                    // Reset backoff after success
                    retryCount2 = 0;
                    isLoadingAds2 = false;

                    // Refill only if still needed
                    if (adQueue2.size() < MIN_ADS_IN_QUEUE) {
                        loadNativeAds2(activity);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.e(TAG, "Failed to load native ad (queue2): " + loadAdError.getMessage());
                        isLoadingAds2 = false;

                        retryCount2++;
                        scheduleRetry2(activity);
                    }
                })
                .build();

        Log.i(TAG, "Ad request sent (queue2): unit=" + nativeAdUnitId
                + ", queueSizeBefore=" + adQueue2.size() + ", listeners=" + listeners2.size()
                + ", retryCount=" + retryCount2);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Removes and returns the oldest queued ad, or null when the queue is empty; the caller then
     * owns that ad, and clearAds will no longer destroy it.
     */
    public NativeAd getNativeAd1(Activity activity) {
        int before = adQueue1.size();
        NativeAd ad = adQueue1.poll();
        int after = adQueue1.size();
        Log.i(TAG, "getNativeAd1 polled: returned=" + (ad != null) + ", before=" + before + ", after=" + after);

        // Taking the only ad (1 to 0) or polling an empty queue both call loadNativeAds1, which
        // does nothing if a request is pending or the activity is null or closing.
        if (adQueue1.size() < MIN_ADS_IN_QUEUE) {
            Log.i(TAG, "getNativeAd1: triggering replenish, queueSize=" + adQueue1.size());
            loadNativeAds1(activity);
        }

        return ad;
    }

    /**
     * Same as getNativeAd1, applied to queue2.
     */
    public NativeAd getNativeAd2(Activity activity) {
        int before = adQueue2.size();
        NativeAd ad = adQueue2.poll();
        int after = adQueue2.size();
        Log.i(TAG, "getNativeAd2 polled: returned=" + (ad != null) + ", before=" + before + ", after=" + after);

        if (adQueue2.size() < MIN_ADS_IN_QUEUE) {
            Log.i(TAG, "getNativeAd2: triggering replenish, queueSize=" + adQueue2.size());
            loadNativeAds2(activity);
        }

        return ad;
    }

    // ========== UTILITY METHODS ==========

    private boolean isActivityInvalid(Activity activity) {
        // Null, finishing or destroyed activities are all rejected, so no request or retry is
        // started for a screen that is closing.
        if (activity == null) return true;
        if (activity.isFinishing()) return true;
        return activity.isDestroyed();
    }

    /**
     * Returns the base times 2 to the power min(retryCount, 1), capped at MAX_BACKOFF_MS, plus 0
     * to 249 ms of jitter: retryCount 0 gives 1500 to 1749 ms, and any count of 1 or more gives
     * 3000 to 3249 ms, so the 10000 cap is not reached.
     */
    private long computeDelayMs(int retryCount) {
        // exponential-ish backoff: base * 2^min(retry,1)
        long exp = BASE_BACKOFF_MS * (1L << Math.min(retryCount, 1));
        long delay = Math.min(exp, MAX_BACKOFF_MS);
        int jitter = random.nextInt(JITTER_MS);
        return delay + jitter;
    }

    /**
     * Re-checks the ads flag and the activity, since either may have changed after the request was
     * sent; the retry is posted to the main looper and re-enters loadNativeAds1, which applies all
     * of its guards again.
     */
    private void scheduleRetry1(Activity activity) {
        if (!AppDataStore.getInstance().isAdsEnabled()) return;
        if (isActivityInvalid(activity)) return;
        if (retryCount1 > MAX_RETRY_COUNT) {
            Log.i(TAG, "Max retries reached (queue1); suppressing further requests. retryCount=" + retryCount1);
            return;
        }
        long delay = computeDelayMs(retryCount1);
        Log.i(TAG, "Scheduling retry (queue1): retryCount=" + retryCount1 + ", delayMs=" + delay);
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadNativeAds1(activity), delay);
    }

    /**
     * Queue2 counterpart of scheduleRetry1, using its own counter.
     */
    private void scheduleRetry2(Activity activity) {
        if (!AppDataStore.getInstance().isAdsEnabled()) return;
        if (isActivityInvalid(activity)) return;
        if (retryCount2 > MAX_RETRY_COUNT) {
            Log.i(TAG, "Max retries reached (queue2); suppressing further requests. retryCount=" + retryCount2);
            return;
        }
        long delay = computeDelayMs(retryCount2);
        Log.i(TAG, "Scheduling retry (queue2): retryCount=" + retryCount2 + ", delayMs=" + delay);
        new Handler(Looper.getMainLooper()).postDelayed(() -> loadNativeAds2(activity), delay);
    }

    /**
     * Destroys every ad still waiting in either queue. Ads already handed out, the legacy single
     * ad, loading flags, retry counters and listeners are left as they are, so a request still in
     * flight can refill a queue afterwards.
     */
    public void clearAds() {
        int destroyed1 = 0;
        while (!adQueue1.isEmpty()) {
            // The try sits inside the loop, so an ad whose destroy throws has already been polled
            // and clearing moves on to the next one.
            try {
                NativeAd ad = adQueue1.poll();
                if (ad != null) {
                    ad.destroy();
                    destroyed1++;
                }
            } catch (Throwable ignored) {}
        }

        int destroyed2 = 0;
        while (!adQueue2.isEmpty()) {
            try {
                NativeAd ad = adQueue2.poll();
                if (ad != null) {
                    ad.destroy();
                    destroyed2++;
                }
            } catch (Throwable ignored) {}
        }
        Log.i(TAG, "clearAds: destroyed queue1=" + destroyed1 + ", queue2=" + destroyed2);
    }

    // ====== LEGACY SINGLE-AD COMPATIBILITY ======
    private NativeAd singleNativeAd = null;
    private boolean singleAdIsLoading = false;

    public void loadNativeAd(Activity activity) {
        // Respect global flag immediately
        if (!AppDataStore.getInstance().isAdsEnabled()) {
            Log.i(TAG, "Ads disabled: skipping native load (single)");
            return;
        }
        if (isActivityInvalid(activity)) {
            return;
        }
        // Only one legacy ad is kept: a loaded or pending ad makes this call a no-op, so a fresh
        // ad needs destroyAd first.
        if (singleNativeAd != null || singleAdIsLoading) {
            Log.d(TAG, "Native ad is already loaded or loading (single).");
            return;
        }

        singleAdIsLoading = true;
        String nativeAdUnitId = AppDataStore.getInstance().getNativeAdv3();

        AdRequest adRequest = new AdRequest.Builder().build();

        AdLoader adLoader = new AdLoader.Builder(activity, nativeAdUnitId)
                .forNativeAd(nativeAd -> {
                    try {
                        // Destroy any previous loaded ad to prevent leaks
                        if (singleNativeAd != null) {
                            try { singleNativeAd.destroy(); } catch (Throwable ignored) {}
                        }
                        singleNativeAd = nativeAd;
                        Log.i(TAG, "Native ad loaded successfully (single).");
                    } finally {
                        singleAdIsLoading = false;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failure leaves the slot empty and unlocked, and no retry is scheduled,
                        // so only another loadNativeAd call tries again.
                        singleNativeAd = null;
                        singleAdIsLoading = false;
                        Log.e(TAG, "Failed to load native ad (single): " + loadAdError.getMessage());
                    }
                })
                .build();

        Log.i(TAG, "Ad request sent (single): unit=" + nativeAdUnitId);
        adLoader.loadAd(adRequest);
        Log.d(TAG, "Native ad loading initiated (single).");
    }

    /**
     * Returns the ad without removing it; the manager keeps it, and destroyAd later destroys that
     * same object.
     */
    public NativeAd getNativeAd() {
        return singleNativeAd;
    }

    public boolean isAdLoaded() {
        return singleNativeAd != null;
    }

    /**
     * Destroys and clears the legacy slot so that loadNativeAd can fetch again.
     */
    public void destroyAd() {
        try {
            if (singleNativeAd != null) {
                singleNativeAd.destroy();
                singleNativeAd = null;
            }
        } catch (Throwable ignored) {
        }
        Log.d(TAG, "Legacy single native ad destroyed.");
    }
}
