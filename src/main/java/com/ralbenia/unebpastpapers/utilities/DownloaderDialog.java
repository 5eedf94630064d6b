/*
 * Shows a progress dialog that cannot be cancelled and updates it from a file download run. open()
 * must run first: it inflates the layout, caches the views and wires the three buttons, and until
 * then every update method returns early because alertDialog is null. updateProgress, updateError
 * and updateCompletion may be called from any thread; each checks the activity and the dialog,
 * then posts its view changes through runOnUiThread. The Cancel, Retry and Dismiss buttons close
 * the dialog and then tell the DialogListener. For a MultiDownloader run by a user whose billing
 * state is not PURCHASED, a cached native ad is also shown inside the dialog.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.ViewExamActivity;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.Document;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;

public class DownloaderDialog {

    /**
     * Held weakly, so every method reads it again and does nothing, or only closes the dialog,
     * once the activity is gone or finishing.
     */
    private final WeakReference<Activity> activityWeakReference;
    /**
     * Set by open() and cleared by dismiss(); the update methods treat null or a hidden dialog as
     * nothing to update.
     */
    private AlertDialog alertDialog;
    private TextView downloadStatus;
    private TextView downloadedFileCountTV;
    private TextView downloadingFileTV;
    private ProgressBar progressBar;
    private TextView progressBarTV;
    private Button btnDismiss;
    private Button btnCancel;
    private Button btnRetry;

    /**
     * Only its type is used: a MultiDownloader run can carry a native ad.
     */
    private final Object downloaderInstance;
    /**
     * Denominator of the file counter, for example the 10 in 3/10.
     */
    private final int totalFiles;
    private final DialogListener dialogListener;
    private final BillingState billingState;

    /**
     * Each callback follows a button click, after dismiss() has been asked to close the dialog.
     * Clicks arrive on the UI thread, where runOnUiThread runs the dismissal at once, so the
     * dialog is already gone when the callback runs.
     */
    public interface DialogListener {
        void onDismissClicked();

        void onCancelClicked();

        void onRetryClicked();
    }

    public DownloaderDialog(Activity activity, Object downloader, int totalFiles, BillingState billingState, DialogListener listener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.downloaderInstance = downloader;
        this.totalFiles = totalFiles;
        this.billingState = billingState;
        this.dialogListener = listener;
    }

    /**
     * Returns if the activity is gone or finishing; the fields then stay null and later updates
     * are skipped.
     */
    public void open() {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_download_progress, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        // Back presses and outside taps cannot close the dialog; only the buttons or dismiss()
        // can.
        builder.setCancelable(false);

        alertDialog = builder.create();

        downloadStatus = dialogView.findViewById(R.id.download_status);
        downloadedFileCountTV = dialogView.findViewById(R.id.download_file_count);
        downloadingFileTV = dialogView.findViewById(R.id.downloading_file);
        progressBar = dialogView.findViewById(R.id.progressBar);
        progressBarTV = dialogView.findViewById(R.id.progressBarTV);
        btnDismiss = dialogView.findViewById(R.id.dismissButton);
        btnCancel = dialogView.findViewById(R.id.cancelButton);
        btnRetry = dialogView.findViewById(R.id.retryButton);

        // Starting state: only Cancel is offered. updateError and updateCompletion later swap in
        // Retry or Dismiss.
        btnDismiss.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);

        btnDismiss.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onDismissClicked();
            }
        });

        btnCancel.setOnClickListener(v -> {
            dismiss();
            // Cancel is the only button that also shows a toast before notifying the listener.
            Toast.makeText(activity, activity.getString(R.string.download_canceled), Toast.LENGTH_SHORT).show();
            if (dialogListener != null) {
                dialogListener.onCancelClicked();
            }
        });

        btnRetry.setOnClickListener(v -> {
            dismiss();
            if (dialogListener != null) {
                dialogListener.onRetryClicked();
            }
        });

        alertDialog.show();

        // Ads appear only for multi-file runs when billing is anything but PURCHASED. In this
        // branch the dismiss listener below is installed even when no native ad was available.
        if (downloaderInstance instanceof MultiDownloader && billingState != BillingState.PURCHASED) {
            NativeAd nativeAd = NativeAdManager.getInstance().getNativeAd();
            if (nativeAd != null) {
                NativeAdView adView = dialogView.findViewById(R.id.native_ad_view);
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);

                    TextView headlineView = adView.findViewById(R.id.ad_headline);
                    TextView advertiserView = adView.findViewById(R.id.ad_advertiser);
                    RatingBar ratingBar = adView.findViewById(R.id.ad_star_rating);
                    TextView bodyView = adView.findViewById(R.id.ad_body);
                    TextView callToActionView = adView.findViewById(R.id.ad_call_to_action);
                    ImageView iconView = adView.findViewById(R.id.ad_icon);
                    TextView attributionView = adView.findViewById(R.id.ad_attribution);
                    MediaView mediaView = adView.findViewById(R.id.ad_media);

                    // Each asset view is registered with the NativeAdView here, and setNativeAd is
                    // called only after all of them are registered and filled.
                    adView.setHeadlineView(headlineView);
                    adView.setAdvertiserView(advertiserView);
                    adView.setStarRatingView(ratingBar);
                    adView.setBodyView(bodyView);
                    adView.setCallToActionView(callToActionView);
                    adView.setIconView(iconView);
                    adView.setMediaView(mediaView);

                    if (headlineView != null) {
                        headlineView.setText(nativeAd.getHeadline());
                    }

                    // Optional assets follow one pattern: shown with content when present, set to
                    // GONE when absent so no empty slot remains. The star rating also needs a
                    // value above zero, and the body a non-empty string.
                    if (nativeAd.getAdvertiser() != null && advertiserView != null) {
                        advertiserView.setText(nativeAd.getAdvertiser());
                        advertiserView.setVisibility(View.VISIBLE);
                    } else if (advertiserView != null) {
                        advertiserView.setVisibility(View.GONE);
                    }

                    Double starRating = nativeAd.getStarRating();
                    if (starRating != null && starRating > 0 && ratingBar != null) {
                        ratingBar.setRating(starRating.floatValue());
                        ratingBar.setVisibility(View.VISIBLE);
                    } else if (ratingBar != null) {
                        ratingBar.setVisibility(View.GONE);
                    }

                    if (nativeAd.getBody() != null && nativeAd.getBody().length() > 0 && bodyView != null) {
                        bodyView.setText(nativeAd.getBody());
                        bodyView.setVisibility(View.VISIBLE);
                    } else if (bodyView != null) {
                        bodyView.setVisibility(View.GONE);
                    }

                    if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null && iconView != null) {
                        iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                        iconView.setVisibility(View.VISIBLE);
                    } else if (iconView != null) {
                        iconView.setVisibility(View.GONE);
                    }

                    if (nativeAd.getCallToAction() != null && callToActionView != null) {
                        callToActionView.setText(nativeAd.getCallToAction());
                        callToActionView.setVisibility(View.VISIBLE);
                    } else if (callToActionView != null) {
                        callToActionView.setVisibility(View.GONE);
                    }

                    // The MediaView is only made visible here; its content comes from setNativeAd.
                    if (mediaView != null) {
                        if (nativeAd.getMediaContent() != null) {
                            mediaView.setVisibility(View.VISIBLE);
                        } else {
                            mediaView.setVisibility(View.GONE);
                        }
                    }

                    adView.setNativeAd(nativeAd);
                } else {
                    Log.e("DownloaderDialog", "NativeAdView with ID 'native_ad_view' not found in layout.");
                }
            }

            // On any dismissal the cached ad is destroyed through NativeAdManager and the host
            // activity's banner is shown again. Other activity types get only the destroy.
            alertDialog.setOnDismissListener(dialog -> {
                NativeAdManager.getInstance().destroyAd();
                Activity currentActivity = activityWeakReference.get();
                if (currentActivity instanceof MainActivity) {
                    ((MainActivity) currentActivity).showBannerAd();
                } else if (currentActivity instanceof ViewExamActivity) {
                    ((ViewExamActivity) currentActivity).showBannerAd();
                }
            });
        } else {
            // No ad was shown, so nothing to clean up on dismiss
            alertDialog.setOnDismissListener(dialog -> {
            });
        }
    }

    /**
     * progress is a percentage written straight to the bar and its label. currentFileNumber is
     * shown as given, so passing 3 with totalFiles 10 shows 3/10. The guard runs on the calling
     * thread and the view writes run on the UI thread.
     */
    public void updateProgress(int progress, Document document, int currentFileNumber) {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing() || alertDialog == null || !alertDialog.isShowing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (progressBarTV != null) {
                progressBarTV.setText(progress + "%");
            }
            if (downloadingFileTV != null) {
                downloadingFileTV.setText(document.getDocumentSlug());
            }
            if (downloadedFileCountTV != null) {
                downloadedFileCountTV.setText(currentFileNumber + "/" + totalFiles);
            }
        });
    }

    /**
     * Maps the exception message to one user-facing string through substring checks in a fixed
     * order: auth (401), access (403), not found (404), server (500/503), otherwise network. Order
     * matters when a message holds several of these, so "401 ... 404" counts as auth. A null
     * message also counts as network.
     */
    public void updateError(Exception e, Document document, int currentFileIndex) {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing() || alertDialog == null || !alertDialog.isShowing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            String errorMessage;
            String message = e.getMessage();
            if (message != null) {
                if (message.contains("401") || message.contains("Unauthorized")) {
                    errorMessage = activity.getString(R.string.auth_required);
                } else if (message.contains("403") || message.contains("Forbidden") || message.contains("Access denied")) {
                    errorMessage = activity.getString(R.string.access_denied);
                } else if (message.contains("404") || message.contains("Not Found") || message.contains("File not found")) {
                    errorMessage = activity.getString(R.string.file_not_found);
                } else if (message.contains("500") || message.contains("503") || message.contains("Server error")) {
                    errorMessage = activity.getString(R.string.server_error);
                } else {
                    errorMessage = activity.getString(R.string.network_issue);
                }
            } else {
                errorMessage = activity.getString(R.string.network_issue);
            }

            if (downloadStatus != null) {
                downloadStatus.setText(errorMessage);
            }
            if (downloadingFileTV != null) {
                downloadingFileTV.setText(document.getDocumentSlug());
            }
            if (downloadedFileCountTV != null) {
                // currentFileIndex is zero-based here, unlike updateProgress: index 2 with 10
                // files shows 3/10.
                downloadedFileCountTV.setText((currentFileIndex + 1) + "/" + totalFiles);
            }

            // Auth, access and not-found failures offer only Dismiss; server and network failures
            // offer Retry instead. Cancel is hidden in both cases.
            if (errorMessage.equals(activity.getString(R.string.file_not_found)) ||
                    errorMessage.equals(activity.getString(R.string.auth_required)) ||
                    errorMessage.equals(activity.getString(R.string.access_denied))) {
                if (btnDismiss != null) {
                    btnDismiss.setVisibility(View.VISIBLE);
                }
                if (btnCancel != null) {
                    btnCancel.setVisibility(View.GONE);
                }
                if (btnRetry != null) {
                    btnRetry.setVisibility(View.GONE);
                }
            } else {
                if (btnRetry != null) {
                    btnRetry.setVisibility(View.VISIBLE);
                }
                if (btnCancel != null) {
                    btnCancel.setVisibility(View.GONE);
                }
                if (btnDismiss != null) {
                    btnDismiss.setVisibility(View.GONE);
                }
            }

            // The bar drops back to 0% after a failure, so a retry starts from zero.
            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (progressBarTV != null) {
                progressBarTV.setText("0%");
            }
        });
    }

    /**
     * Marks the run finished: the bar shows 100% and only Dismiss is left, which leads to
     * onDismissClicked.
     */
    public void updateCompletion() {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing() || alertDialog == null || !alertDialog.isShowing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (downloadStatus != null) {
                downloadStatus.setText(activity.getString(R.string.download_complete));
            }
            if (progressBar != null) {
                progressBar.setProgress(100);
            }
            if (progressBarTV != null) {
                progressBarTV.setText("100%");
            }
            if (btnDismiss != null) {
                btnDismiss.setVisibility(View.VISIBLE);
            }
            if (btnCancel != null) {
                btnCancel.setVisibility(View.GONE);
            }
            if (btnRetry != null) {
                btnRetry.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With a live activity the dismissal is posted to the UI thread. Otherwise it is tried
     * directly, and any exception from the closed window is swallowed. Once closed, alertDialog is
     * null, every update method returns early, and open() is needed to show the dialog again.
     */
    public void dismiss() {
        Activity activity = activityWeakReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(() -> {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });
        } else if (alertDialog != null && alertDialog.isShowing()) {
            try {
                alertDialog.dismiss();
            } catch (Exception ignored) {
            } finally {
                alertDialog = null;
            }
        }
    }
}
