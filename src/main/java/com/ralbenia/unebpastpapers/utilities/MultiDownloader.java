package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.models.AppConfig;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MultiDownloader implements DownloaderDialog.DialogListener {
    // Constants
    private static final int MAX_RETRY_COUNT = 5;
    private static final long RETRY_DELAY_MS = 1000; // 1 second
    private static final long MAX_RETRY_DELAY_MS = 30000; // 30 seconds
    private static final int BUFFER_SIZE = 8192; // 8KB buffer for file I/O

    // Core components
    private final WeakReference<Activity> activityWeakReference;
    private final List<Document> documentList;
    private String baseURL;
    private final DownloadListener downloadListener;
    private DownloaderDialog downloaderDialog;
    private final BillingState billingState;

    // State management
    private volatile int currentFileIndex = 0;
    private int retryCount = 0;
    /**
     * Written from the UI thread and read from OkHttp threads. The copy loop checks it on every
     * chunk.
     */
    private volatile boolean isCanceled = false;

    // Networking
    private Call currentCall;
    /**
     * One client is shared by all instances, so they share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient SHARED_OK_HTTP_CLIENT = new OkHttpClient.Builder().build();

    // Main thread handler
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean adsHiddenForDialog = false;

    public MultiDownloader(Activity activity, List<Document> documentList, String baseURL,
                      BillingState billingState, DownloadListener downloadListener) {
        // A weak reference keeps in-flight callbacks and delayed retries from holding the
        // activity. Every entry point re-checks it before touching UI or files.
        this.activityWeakReference = new WeakReference<>(activity);
        this.documentList = documentList;
        this.baseURL = baseURL;
        this.downloadListener = downloadListener;
        this.billingState = billingState;
    }

    /**
     * Starts the download process for all documents in the list.
     */
    public void startDownload() {
        // These resets let onRetryClicked restart the session from the first file.
        isCanceled = false;
        retryCount = 0;
        currentFileIndex = 0; // Reset for a potential new download session

        // An empty or null list completes at once, without showing the dialog or hiding ads.
        if (documentList == null || documentList.isEmpty()) {
            if (downloadListener != null) {
                downloadListener.onDownloadComplete(); // Nothing to download
            }
            return;
        }

        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            if (downloadListener != null) {
                // Activity is not available to show dialog or proceed with download
                downloadListener.onError(new IllegalStateException("Activity is not available to show download dialog."), null);
            }
            return;
        }

        downloaderDialog = new DownloaderDialog(activity, this, documentList.size(), billingState, this);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideBannerAd();
            // The flag ensures showBannerAd is only called if this instance hid the banner, and
            // only once.
            adsHiddenForDialog = true;
        }
        downloaderDialog.open();

        if (downloadListener != null) {
            downloadListener.onDownloadStart(documentList.size());
        }

        downloadNextFile();
    }

    /**
     * Downloads the next file in the document list.
     */
    private void downloadNextFile() {
        final Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            // Activity is gone: report completion and close the dialog
            if (downloadListener != null) {
                downloadListener.onDownloadComplete();
            }
            if (downloaderDialog != null) {
                downloaderDialog.dismiss();
            }
            return;
        }

        if (isCanceled) {
            if (downloadListener != null) {
                downloadListener.onDownloadComplete(); // Downloads canceled
            }
            if (downloaderDialog != null) {
                downloaderDialog.dismiss();
            }
            return;
        }

        // All files are done. The dialog is switched to its completion state instead of being
        // dismissed.
        if (currentFileIndex >= documentList.size()) {
            if (downloadListener != null) {
                downloadListener.onDownloadComplete();
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateCompletion();
            }
            return;
        }

        final Document document = documentList.get(currentFileIndex); // Keep final for lambda
        final int displayIndex = currentFileIndex + 1; // Keep final for lambda
        // This is plain concatenation, so baseURL must already end with any separator the file
        // name needs.
        final String fileURL = baseURL + document.getFileName();
        // Files go to the app's internal files directory under the document's name. An existing
        // file with that name is overwritten.
        final File outputFile = new File(activity.getFilesDir(), document.getFileName());

        Request request = new Request.Builder().url(fileURL).build();
        currentCall = SHARED_OK_HTTP_CLIENT.newCall(request);

        Log.d("DownloadManager", "Starting download for file: " + document.getFileName());

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DownloadManager", "Download failure for file: " + document.getFileName(), e);
                // Cancelling the call also ends up here, so failures after cancelDownloads are
                // ignored instead of being retried.
                if (!isCanceled) { // Check if not canceled before handling failure
                    handleDownloadFailure(e, document, outputFile);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on an OkHttp background thread. The response is closed on every exit
                // path so its connection is released.
                final Activity currentActivity = activityWeakReference.get(); // Re-check weak reference
                if (currentActivity == null || currentActivity.isFinishing()) {
                    response.close();
                    return;
                }

                if (!response.isSuccessful() && !isCanceled) { // Check for cancellation here too
                    int code = response.code();
                    Log.e("DownloadManager", "Unexpected response code " + code + " for file: " + document.getFileName());
                    handleDownloadError(new IOException("Unexpected response code " + code), document, code, outputFile);
                    response.close();
                    return;
                }

                if (response.body() == null) {
                    Log.e("DownloadManager", "Empty response body for file: " + document.getFileName());
                    handleDownloadError(new IOException("Empty response body"), document, response.code(), outputFile);
                    response.close();
                    return;
                }

                try (InputStream inputStream = response.body().byteStream();
                     FileOutputStream outputStream = new FileOutputStream(outputFile)) {

                    long totalBytes = response.body().contentLength();
                    if (totalBytes <= 0) {
                        // With an unknown length no share can be worked out, so progress stays at
                        // 0 until the file completes.
                        totalBytes = Long.MAX_VALUE;
                    }
                    long downloadedBytes = 0;
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        if (isCanceled) {
                            Log.d("DownloadManager", "Download canceled for file: " + document.getFileName());
                            return; // Exit the loop and do not proceed further
                        }
                        outputStream.write(buffer, 0, bytesRead);
                        downloadedBytes += bytesRead;
                        // The multiplication is done in long before dividing, so large files do
                        // not overflow. For example, 4096 of 8192 bytes gives 50.
                        int progress = (int) ((downloadedBytes * 100) / totalBytes);

                        // Progress is posted to the UI thread once per 8 KB chunk, tagged with
                        // this file's index even if it runs after the next file has started.
                        runOnUiThreadSafely(() -> {
                            if (downloadListener != null) {
                                downloadListener.onFileDownloadProgress(displayIndex - 1, documentList.size(), document, progress);
                            }
                            if (downloaderDialog != null) {
                                downloaderDialog.updateProgress(progress, document, displayIndex);
                            }
                        });
                    }
                    // If loop completed without cancellation and file written
                    MySharedPreferences.saveDownloadedFile(currentActivity, document);
                    if (downloadListener != null) {
                        downloadListener.onFileDownloadComplete(currentFileIndex, documentList.size(), document);
                    }
                    // retryCount is shared across the whole session and is reset only on success,
                    // so each file gets its own budget of 5 retries.
                    retryCount = 0; // Reset retry count on success
                    currentFileIndex++;
                    // This only enqueues the next request and returns, so the stack does not grow
                    // from file to file. The finally block still closes this response afterwards.
                    downloadNextFile(); // Proceed to the next file

                } catch (Exception e) {
                    Log.e("DownloadManager", "Exception during download for file: " + document.getFileName(), e);
                    handleDownloadError(e, document, response.code(), outputFile);
                } finally {
                    response.close(); // Ensure response is always closed
                }
            }
        });
    }

    /**
     * Handles download failure and retries with exponential backoff if within retry limit.
     * Otherwise, propagates the error and cleans up.
     */
    private void handleDownloadFailure(Exception e, Document document, File outputFile) {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A file gets up to MAX_RETRY_COUNT retries, so 6 attempts in total, before the error is
        // reported and the dialog shows it.
        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            Log.d("DownloadManager", "Retrying download for file: " + document.getFileName() + ". Retry count: " + retryCount);
            scheduleRetry(outputFile);
        } else {
            if (outputFile.exists()) {
                outputFile.delete(); // Clean up partial file
            }
            if (downloadListener != null) {
                downloadListener.onError(e, document);
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateError(e, document, currentFileIndex);
            }
        }
    }

    /**
     * Handles specific HTTP error codes during download.
     * For a 404 (File Not Found), logs the error, updates the UI, and does not retry.
     * For other errors, attempts to retry with exponential backoff.
     * Cleans up the partial file if download fails permanently.
     */
    private void handleDownloadError(Exception e, Document document, int responseCode, File outputFile) {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A 404 is treated as permanent and is never retried, even when retries remain.
        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            Log.e("DownloadManager", "File not found (404) for file: " + document.getFileName());
            if (outputFile.exists()) {
                outputFile.delete(); // Clean up partial file
            }
            if (downloadListener != null) {
                downloadListener.onError(e, document);
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateError(e, document, currentFileIndex);
            }
        } else if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            Log.d("DownloadManager", "Retrying download for file: " + document.getFileName() + ". Retry count: " + retryCount);
            scheduleRetry(outputFile);
        } else {
            if (outputFile.exists()) {
                outputFile.delete(); // Clean up partial file
            }
            if (downloadListener != null) {
                downloadListener.onError(e, document);
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateError(e, document, currentFileIndex);
            }
        }
    }

    /**
     * Schedules a retry for the current file with exponential backoff.
     */
    private void scheduleRetry(final File partialFile) {
        // Backoff doubles per retry: retryCount 1 waits 1000 ms, 2 waits 2000, 3 waits 4000, 4
        // waits 8000, 5 waits 16000. With MAX_RETRY_COUNT at 5, the 30000 ms cap is never reached.
        long delay = Math.min(RETRY_DELAY_MS * (1 << (retryCount - 1)), MAX_RETRY_DELAY_MS);
        // The retry runs on the main thread. downloadNextFile re-reads currentFileIndex, which was
        // not advanced, so the same file is requested again, and it checks isCanceled and the
        // activity first.
        mainHandler.postDelayed(() -> {
            // No need to check for canceled here, downloadNextFile will do
            if (partialFile.exists()) {
                 // The partial file from the failed attempt is removed before the request is
                 // repeated.
                 partialFile.delete(); // Clean up partial file before retrying
            }
            downloadNextFile();
        }, delay);
    }

    /**
     * Cancels the download process.
     * Stops the current download call and dismisses the dialog.
     * Deletes the partial file for the current document being downloaded.
     */
    public void cancelDownloads() {
        isCanceled = true;
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
        Activity activity = activityWeakReference.get();
        if (activity != null && !activity.isFinishing()) {
            if (downloaderDialog != null) {
                downloaderDialog.dismiss();
            }
            // Clean up partial file if it exists for the document that was being downloaded
            if (currentFileIndex < documentList.size()) {
                Document docPartiallyDownloaded = documentList.get(currentFileIndex);
                File partialFile = new File(activity.getFilesDir(), docPartiallyDownloaded.getFileName());
                if (partialFile.exists()) {
                    partialFile.delete();
                }
            }
        }
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getBaseURL() {
        return this.baseURL;
    }

    /**
     * Ensures Runnable is executed on the UI thread safely, checking for Activity's validity.
     */
    private void runOnUiThreadSafely(Runnable runnable) {
        Activity activity = activityWeakReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    // DialogListener Callbacks
    @Override
    public void onCancelClicked() {
        cancelDownloads();
        Activity activity = activityWeakReference.get();
        if (adsHiddenForDialog && activity instanceof MainActivity) {
            ((MainActivity) activity).showBannerAd();
            adsHiddenForDialog = false;
        }
    }

    @Override
    public void onRetryClicked() {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Retry with the alternate base URL
        AppConfig appConfig = MySharedPreferences.getAppConfig(activity);
        // This toggles between the two configured URLs. Any other current value switches to the
        // first one.
        if (getBaseURL().equals(appConfig.getBaseFileURL1())) {
            setBaseURL(appConfig.getBaseFileURL2());
        } else {
            setBaseURL(appConfig.getBaseFileURL1());
        }
        // The restart begins at index 0, so files finished in the earlier session are downloaded
        // again.
        startDownload(); // Restart the download process
    }

    @Override
    public void onDismissClicked() {
        Activity activity = activityWeakReference.get();
        if (adsHiddenForDialog && activity instanceof MainActivity) {
            ((MainActivity) activity).showBannerAd();
            adsHiddenForDialog = false;
        }
    }

    // Listener interface for download events
    public interface DownloadListener {
        void onDownloadStart(int totalFiles);
        void onFileDownloadProgress(int fileIndex, int totalFiles, Document document, int progress);
        void onFileDownloadComplete(int fileIndex, int totalFiles, Document document);
        void onError(Exception e, Document document);
        void onDownloadComplete();
    }
}
