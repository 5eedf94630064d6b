/*
 * Downloads a list of documents one at a time into the activity's files directory and drives a
 * progress dialog and a listener as it goes. startDownload resets the index and retry counter,
 * opens the dialog and calls downloadNextFile, which requests baseURL plus the current file name.
 * Each successful response is streamed to disk and recorded in preferences, and then the next
 * request starts, until the list ends. 401, 403 and 404 responses stop the chain with an error,
 * while other failures are retried after growing delays posted to the main thread. The dialog's
 * retry action swaps between two configured base URLs and restarts the batch.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.models.AppConfig;
import com.ralbenia.unebpastpapers.models.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import lombok.Getter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the dialog's listener, so the dialog's cancel and retry buttons call back into this
 * downloader.
 */
public class Downloader implements DownloaderDialog.DialogListener {

    /**
     * Interface for receiving callbacks about download progress and status.
     */
    public interface DownloadListener {
        /**
         * Called when the batch of downloads begins.
         *
         * @param totalFiles The total number of files to be downloaded.
         */
        void onDownloadStart(int totalFiles);

        /**
         * Called periodically during a file download to report progress.
         *
         * @param currentFileIndex The 0-indexed position of the file in the download list.
         * @param totalFiles       The total number of files to be downloaded.
         * @param document         The document object associated with the current file.
         * @param percentage       The download progress as an integer percentage.
         */
        void onFileDownloadProgress(int currentFileIndex, int totalFiles, Document document, int percentage);

        /**
         * Called when a single file has been fully downloaded and saved.
         *
         * @param currentFileIndex The 0-indexed position of the completed file.
         * @param totalFiles       The total number of files to be downloaded.
         * @param document         The document object associated with the completed file.
         */
        void onFileDownloadComplete(int currentFileIndex, int totalFiles, Document document);

        /**
         * Called when the entire batch of downloads is complete.
         */
        void onDownloadComplete();

        /**
         * Called when a critical, non-recoverable error occurs during the download process.
         *
         * @param e        The exception that caused the error.
         * @param document The document for which the error occurred, can be null for general errors.
         */
        void onError(Exception e, Document document);
    }

    /**
     * Number of bytes copied per read from the response stream into the output file; each read
     * also triggers one progress update.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Number of retries allowed for one file before its error is reported; retryCount returns to
     * zero when a file finishes or the batch restarts.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Base of the backoff in scheduleRetry: the nth retry waits this value times 2^(n-1), so 1000,
     * 2000, 4000, 8000 and 16000 ms for the five allowed retries.
     */
    private static final long RETRY_DELAY_MS = 1000;
    /**
     * Upper bound on any single backoff delay; with five retries the largest computed delay is
     * 16000 ms, so this bound is not reached.
     */
    private static final long MAX_RETRY_DELAY_MS = 30000;

    /**
     * Status codes dispatched in onResponse: 401, 403 and 404 end the batch without a retry, while
     * 500 and 503 go to the retrying server-error path.
     */
    private static final int HTTP_UNAUTHORIZED = 401;
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_SERVER_ERROR = 500;
    private static final int HTTP_UNAVAILABLE = 503;

    /**
     * One client shared by all Downloader instances, so every request uses the same default
     * builder settings.
     */
    private static final OkHttpClient SHARED_OK_HTTP_CLIENT = new OkHttpClient.Builder().build();

    /**
     * Held weakly so that a pending callback does not keep a closed activity alive; each step
     * checks for null or finishing before it touches the activity.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final DownloadListener downloadListener;
    private final List<Document> documentList;
    /**
     * Volatile because it is read and advanced on OkHttp callback threads and on the main thread;
     * it moves forward only after a file is fully written, so a retry requests the same document
     * again.
     */
    private volatile int currentFileIndex = 0;
    /**
     * Counts failed attempts for the current file; the retrying handlers increment it, and it is
     * reset on each completed file and in startDownload.
     */
    private int retryCount = 0;
    @Getter
    private String baseURL;
    private DownloaderDialog downloaderDialog;
    /**
     * Kept so that cancelDownloads can abort the request in flight; it is replaced on every
     * attempt.
     */
    private Call currentCall;
    /**
     * Checked by the callbacks, the copy loop and downloadNextFile, so a cancel stops the chain at
     * the next check; startDownload clears it.
     */
    private volatile boolean isCanceled = false;
    /**
     * Retries are posted here, so a retried downloadNextFile runs on the main thread, while
     * chained successes run on the OkHttp callback thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Constructs a new Downloader instance.
     *
     * @param activity         The parent activity, used as a context for dialogs and file storage.
     *                         A WeakReference is used to prevent memory leaks.
     * @param documentList     The list of documents (files) to be downloaded.
     * @param initialBaseURL   The initial base URL for downloading files.
     * @param downloadListener The listener for receiving callbacks about download status.
     */
    public Downloader(Activity activity, @NonNull List<Document> documentList, @NonNull String initialBaseURL, @NonNull DownloadListener downloadListener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.documentList = documentList;
        this.baseURL = initialBaseURL;
        this.downloadListener = downloadListener;
    }

    /**
     * Starts the download process for all documents in the list.
     * Resets the state and shows a progress dialog.
     */
    public void startDownload() {
        // Resetting here lets onRetryClicked reuse the same instance to restart the batch from the
        // first document.
        isCanceled = false;
        retryCount = 0;
        currentFileIndex = 0;

        // An empty list counts as a finished batch: the listener gets onDownloadComplete and no
        // dialog is shown.
        if (documentList == null || documentList.isEmpty()) {
            if (downloadListener != null) {
                downloadListener.onDownloadComplete();
            }
            return;
        }

        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) {
            if (downloadListener != null) {
                downloadListener.onError(new IllegalStateException("Activity is not available to show download dialog."), null);
            }
            return;
        }

        downloaderDialog = new DownloaderDialog(activity, this, documentList.size(), null, this);
        downloaderDialog.open();

        if (downloadListener != null) {
            downloadListener.onDownloadStart(documentList.size());
        }

        // Starts the chain; from here each file's completion triggers the next request, so this
        // call returns before any file is fetched.
        downloadNextFile();
    }

    /**
     * Initiates the download for the next file in the queue.
     * If no more files are left, it completes the download process.
     */
    private void downloadNextFile() {
        Activity activity = activityWeakReference.get();
        // When the activity has gone, the chain ends by reporting completion rather than an error.
        if (activity == null || activity.isFinishing()) {
            if (downloadListener != null) {
                downloadListener.onDownloadComplete();
            }
            if (downloaderDialog != null) {
                downloaderDialog.dismiss();
            }
            return;
        }

        // A canceled batch only closes the dialog; no completion or error callback is sent.
        if (isCanceled) {
            if (downloaderDialog != null) {
                downloaderDialog.dismiss();
            }
            return;
        }

        if (currentFileIndex < documentList.size()) {
            final Document document = documentList.get(currentFileIndex);
            // The dialog is given this one-based position, while the listener receives the
            // zero-based index.
            final int currentFileIndexOneBased = currentFileIndex + 1;
            // No separator is inserted, so a base ending in a slash plus "a.pdf" yields the base
            // followed directly by "a.pdf".
            String fileURLString = baseURL + document.getFileName();
            final File outputFile;
            try {
                // A file name that resolves outside the files directory is rejected here, and the
                // batch stops at this document without a retry.
                outputFile = resolveOutputFile(activity.getFilesDir(), document.getFileName());
            } catch (IOException e) {
                Log.e("DownloadManager", "Invalid output path for file: " + document.getFileName(), e);
                if (downloadListener != null) {
                    downloadListener.onError(e, document);
                }
                if (downloaderDialog != null) {
                    downloaderDialog.updateError(e, document, currentFileIndex);
                }
                return;
            }
            Request request = new Request.Builder().url(fileURLString).build();
            // Stored before enqueueing, so a cancel issued while the request is pending can abort
            // it.
            currentCall = SHARED_OK_HTTP_CLIENT.newCall(request);

            Log.d("DownloadManager", "Starting download for file: " + document.getFileName());

            currentCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.e("DownloadManager", "Download failure for file: " + document.getFileName(), e);
                    // A canceled call also arrives here as a failure; the flag keeps it from being
                    // counted as a retry.
                    if (!isCanceled) {
                        handleDownloadFailure(e, document, outputFile);
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    Activity currentActivity = activityWeakReference.get();
                    // If the activity has gone, the response is dropped and the chain stops with
                    // no callback.
                    if (currentActivity == null || currentActivity.isFinishing()) {
                        response.close();
                        return;
                    }

                    // An unsuccessful status is routed by its code; each branch either schedules a
                    // retry or reports the error, and none of them advances to the next file.
                    if (!response.isSuccessful() && !isCanceled) {
                        int responseCode = response.code();
                        Log.e("DownloadManager", "HTTP error " + responseCode + " for file: " + document.getFileName());
                        switch (responseCode) {
                            case HTTP_UNAUTHORIZED:
                                handleUnauthorizedError(document, outputFile);
                                break;
                            case HTTP_SERVER_ERROR:
                            case HTTP_UNAVAILABLE:
                                handleServerError(document, responseCode, outputFile);
                                break;
                            case HTTP_FORBIDDEN:
                                handleForbiddenError(document, outputFile);
                                break;
                            case HTTP_NOT_FOUND:
                                handleNotFoundError(document, outputFile);
                                break;
                            default:
                                handleUnexpectedError(new IOException("HTTP error code: " + responseCode), document, responseCode, outputFile);
                                break;
                        }
                        response.close();
                        return;
                    }

                    // Handled like a read exception, so an empty body goes through the retry
                    // budget.
                    if (response.body() == null) {
                        Log.e("DownloadManager", "Empty response body for file: " + document.getFileName());
                        handleDownloadError(new IOException("Empty response body"), document, response.code(), outputFile);
                        response.close();
                        return;
                    }

                    // Use try-with-resources for stream management
                    try (InputStream in = response.body().byteStream();
                         FileOutputStream out = new FileOutputStream(outputFile)) {

                        byte[] buffer = new byte[BUFFER_SIZE];
                        int bytesRead;
                        long totalBytesRead = 0;
                        long totalBytes = response.body().contentLength();
                        // Example: with a 16384-byte body, two 8192-byte reads give
                        // 16384*100/16384 = 100; with an unknown length the divisor is
                        // Long.MAX_VALUE, so the result stays 0.
                        if (totalBytes <= 0) totalBytes = Long.MAX_VALUE; // Unknown length: progress stays at 0

                        while ((bytesRead = in.read(buffer)) != -1) {
                            if (isCanceled) {
                                Log.d("DownloadManager", "Download canceled for file: " + document.getFileName());
                                // Leaving here closes both streams but sends no completion; the
                                // partial file is left for cancelDownloads to delete.
                                return; // Exit the loop and the try-with-resources block will close streams
                            }
                            out.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;

                            // Integer division truncates, so 3000 of 8192 bytes gives 36.
                            final int percentage = (int) ((totalBytesRead * 100L) / totalBytes);
                            // Posted to the UI thread because this loop runs on an OkHttp worker
                            // thread; the values are captured in finals for the lambda.
                            runOnUiThreadSafely(() -> {
                                if (downloadListener != null) {
                                    downloadListener.onFileDownloadProgress(currentFileIndexOneBased - 1, documentList.size(), document, percentage);
                                }
                                if (downloaderDialog != null) {
                                    downloaderDialog.updateProgress(percentage, document, currentFileIndexOneBased);
                                }
                            });
                        }

                        // The file is recorded only after the whole stream has been written
                        // without an exception.
                        MySharedPreferences.saveDownloadedFile(currentActivity, document);

                        if (downloadListener != null) {
                            downloadListener.onFileDownloadComplete(currentFileIndex, documentList.size(), document);
                        }

                        // Resetting before advancing gives the next file the full retry budget;
                        // downloadNextFile is then called directly from this callback thread.
                        retryCount = 0;
                        currentFileIndex++;
                        downloadNextFile(); // Proceed to the next file

                    } catch (Exception e) {
                        Log.e("DownloadManager", "Exception during download for file: " + document.getFileName(), e);
                        // Any exception while reading or writing is passed on with the response
                        // status: a 404 status is reported as not found, and anything else counts
                        // against the retry budget.
                        handleDownloadError(e, document, response.code(), outputFile);
                    } finally {
                        response.close(); // Ensure response is always closed
                    }
                }
            });
        } else {
            // All files downloaded successfully
            if (downloadListener != null) {
                // Reached when the index passes the last document, which happens only after every
                // file has completed.
                downloadListener.onDownloadComplete();
            }
            if (downloaderDialog != null) {
                downloaderDialog.dismiss();
            }
        }
    }

    /**
     * An unauthorized response is final: the partial file is removed, a toast is shown, and the
     * error goes to the listener and dialog without another request being scheduled.
     */
    private void handleUnauthorizedError(Document document, File fileToDelete) {
        Log.e("DownloadManager", "Unauthorized access for file: " + document.getFileName());
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        if (fileToDelete.exists()) fileToDelete.delete();
        runOnUiThreadSafely(() -> Toast.makeText(activity, R.string.auth_required, Toast.LENGTH_LONG).show());
        Exception e = new IOException("Unauthorized: " + document.getFileName());
        if (downloadListener != null) {
            downloadListener.onError(e, document);
        }
        if (downloaderDialog != null) {
            downloaderDialog.updateError(e, document, currentFileIndex);
        }
    }

    /**
     * Follows the same final path as the unauthorized case, but with the access-denied message.
     */
    private void handleForbiddenError(Document document, File fileToDelete) {
        Log.e("DownloadManager", "Forbidden access for file: " + document.getFileName());
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        if (fileToDelete.exists()) fileToDelete.delete();
        runOnUiThreadSafely(() -> Toast.makeText(activity, R.string.access_denied, Toast.LENGTH_LONG).show());
        Exception e = new IOException("Access denied: " + document.getFileName());
        if (downloadListener != null) {
            downloadListener.onError(e, document);
        }
        if (downloaderDialog != null) {
            downloaderDialog.updateError(e, document, currentFileIndex);
        }
    }

    /**
     * No toast is shown here; the not-found error reaches only the listener and dialog, and the
     * batch stops.
     */
    private void handleNotFoundError(Document document, File fileToDelete) {
        Log.e("DownloadManager", "File not found (404) for file: " + document.getFileName());
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        if (fileToDelete.exists()) fileToDelete.delete();
        Exception e = new IOException("File not found (404): " + document.getFileName());
        if (downloadListener != null) {
            downloadListener.onError(e, document);
        }
        if (downloaderDialog != null) {
            downloaderDialog.updateError(e, document, currentFileIndex);
        }
    }

    /**
     * Retries up to MAX_RETRY_COUNT times; once the budget is used, the file is deleted, a
     * server-error toast is shown and the batch stops at this document.
     */
    private void handleServerError(Document document, int responseCode, File fileToDelete) {
        Log.e("DownloadManager", "Server error " + responseCode + " for file: " + document.getFileName());
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            Log.d("DownloadManager", "Retrying server error for file: " + document.getFileName() + ". Retry count: " + retryCount);
            scheduleRetry(fileToDelete);
        } else {
            if (fileToDelete.exists()) fileToDelete.delete();
            runOnUiThreadSafely(() -> Toast.makeText(activity, R.string.server_error, Toast.LENGTH_LONG).show());
            Exception e = new IOException("Server error: " + responseCode);
            if (downloadListener != null) {
                downloadListener.onError(e, document);
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateError(e, document, currentFileIndex);
            }
        }
    }

    /**
     * Handles any other unsuccessful status with the same retry budget; it differs from the
     * server-error path only in showing no toast.
     */
    private void handleUnexpectedError(Exception e, Document document, int responseCode, File fileToDelete) {
        Log.e("DownloadManager", "Unexpected HTTP response code " + responseCode + " for file: " + document.getFileName(), e);
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            Log.d("DownloadManager", "Retrying unexpected error for file: " + document.getFileName() + ". Retry count: " + retryCount);
            scheduleRetry(fileToDelete);
        } else {
            if (fileToDelete.exists()) fileToDelete.delete();
            if (downloadListener != null) {
                downloadListener.onError(e, document);
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateError(e, document, currentFileIndex);
            }
        }
    }

    /**
     * Called for transport failures reported through OkHttp's onFailure and retried in the same
     * way as server errors.
     */
    private void handleDownloadFailure(Exception e, Document document, File fileToDelete) {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            Log.d("DownloadManager", "Retrying download for file: " + document.getFileName() + ". Retry count: " + retryCount);
            scheduleRetry(fileToDelete);
        } else {
            if (fileToDelete.exists()) fileToDelete.delete();
            if (downloadListener != null) {
                downloadListener.onError(e, document);
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateError(e, document, currentFileIndex);
            }
        }
    }

    /**
     * Used for empty bodies and for exceptions during the copy; the status code lets a 404 skip
     * retrying.
     */
    private void handleDownloadError(Exception e, Document document, int responseCode, File fileToDelete) {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        if (responseCode == HTTP_NOT_FOUND) {
            handleNotFoundError(document, fileToDelete);
            return;
        }

        if (retryCount < MAX_RETRY_COUNT) {
            retryCount++;
            Log.d("DownloadManager", "Retrying download for file: " + document.getFileName() + ". Retry count: " + retryCount);
            scheduleRetry(fileToDelete);
        } else {
            if (fileToDelete.exists()) fileToDelete.delete();
            if (downloadListener != null) {
                downloadListener.onError(e, document);
            }
            if (downloaderDialog != null) {
                downloaderDialog.updateError(e, document, currentFileIndex);
            }
        }
    }

    /**
     * Each attempt restarts the same document, because downloadNextFile reads the unchanged index.
     */
    private void scheduleRetry(File fileToDelete) {
        // Exponential backoff
        long delay = Math.min(RETRY_DELAY_MS * (1 << (retryCount - 1)), MAX_RETRY_DELAY_MS);
        mainHandler.postDelayed(() -> {
            // Runs on the main thread just before the request is made again, so a partial file
            // does not remain between attempts.
            if (fileToDelete.exists()) fileToDelete.delete();
            downloadNextFile();
        }, delay);
    }

    /**
     * Cancels all ongoing and pending download operations.
     */
    public void cancelDownloads() {
        // Set first, so callbacks that are still running see the cancel and treat the aborted call
        // as expected.
        isCanceled = true;
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
        if (downloaderDialog != null) {
            downloaderDialog.dismiss();
        }

        // Delete the partially downloaded file
        Activity activity = activityWeakReference.get();
        // Only the file at the current index can be partial, since earlier files were completed
        // and later ones have not started.
        if (activity != null && !activity.isFinishing() && currentFileIndex < documentList.size()) {
            Document document = documentList.get(currentFileIndex);
            try {
                File outputFile = resolveOutputFile(activity.getFilesDir(), document.getFileName());
                if (outputFile.exists()) {
                    outputFile.delete();
                }
            } catch (IOException e) {
                Log.e("DownloadManager", "Invalid output path for file: " + document.getFileName(), e);
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name such as "../x" resolves beside
     * the files directory and is rejected, while "sub/x" is allowed.
     */
    private static File resolveOutputFile(File baseDir, String fileName) throws IOException {
        File file = new File(baseDir, fileName);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator stops a sibling directory whose name merely starts with the base
        // directory's name from passing the check.
        if (!filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Affects only requests made after this call; a retry that is already scheduled will use the
     * new value.
     */
    public void setBaseURL(@NonNull String baseURL) {
        this.baseURL = baseURL;
    }

    /**
     * Drops the action when the activity is gone, so UI updates after it closes are skipped.
     */
    private void runOnUiThreadSafely(Runnable action) {
        Activity activity = activityWeakReference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(action);
        }
    }

    // --- DialogListener Implementation ---

    @Override
    public void onCancelClicked() {
        // Cancelling from the dialog stops the batch; no listener callback follows.
        cancelDownloads();
    }

    @Override
    public void onDismissClicked() {
        // Intentionally empty
    }

    @Override
    public void onRetryClicked() {
        Activity activity = activityWeakReference.get();
        if (activity == null || activity.isFinishing()) return;

        try {
            AppConfig appConfig = MySharedPreferences.getAppConfig(activity);
            // If the current base equals the first configured URL, the second is used; any other
            // value switches to the first. Example: first A, second B, current A gives B, and
            // current B gives A.
            setBaseURL(getBaseURL().equals(appConfig.getBaseFileURL1()) ? appConfig.getBaseFileURL2() : appConfig.getBaseFileURL1());
            // The whole batch restarts from index zero, so files that were already saved are
            // downloaded again.
            startDownload();
        } catch (Exception e) {
            Log.e("Downloader", "Error getting AppConfig for retry", e);
            if (downloadListener != null) {
                // A failure to read the config is reported with a null document, as the listener
                // contract allows for general errors.
                downloadListener.onError(new RuntimeException("Failed to configure retry URL", e), null);
            }
        }
    }
}
