/*
 * Lists a subject's exam papers grouped by year and drives a batch download of papers that still
 * have files missing. onCreate reads the subject, the billing state and the download base URL, and
 * onCreateView flattens the year map into the list adapter. The options menu either toggles the
 * subject as a favourite or opens a selection dialog. That dialog's download button leads through
 * a confirmation, or a rewarded ad when unpaid, then on to prepareDocumentDownloadList and
 * MultiDownloader. The chosen papers are shared state in examDownloadList, which every cancel path
 * and each download start empty, and download callbacks refresh the list on the UI thread.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.adapters.ExamPaperAdapter;
import com.ralbenia.unebpastpapers.adapters.MultiDownloaderAdapter;
import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.AppConfig;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.models.ExamYear;
import com.ralbenia.unebpastpapers.models.FavSubject;
import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.repository.FavSubjectRepository;
import com.ralbenia.unebpastpapers.utilities.MultiDownloader;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.ralbenia.unebpastpapers.utilities.NativeAdManager;
import com.ralbenia.unebpastpapers.utilities.RewardedAdManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExamPapersFragment extends Fragment {
    
    private static final String TAG = "ExamPapersFragment";
    private static final String ARG_SUBJECT = "Subject";

    private RecyclerView recyclerView;

    private WeakReference<FragmentActivity> activityWeakReference;

    private ExamPaperAdapter examPaperAdapter;
    private LinearLayoutManager layoutManager;
    private Subject subject;
    private View view;

    /**
     * Year entries in display order, kept after onCreateView because openMultiDownloader scans
     * them later to find papers with missing files.
     */
    private List<Map.Entry<String, List<ExamPaper>>> treeMapEntryList = new ArrayList<>();
    /**
     * Flat adapter input: each year's papers followed by an ExamYear marker for that year.
     */
    private final List<Object> itemList = new ArrayList<>();

    /**
     * Read once in onCreate and passed to the selection dialog's adapter, the prompt choice and
     * MultiDownloader.
     */
    private BillingState billingState;

    /**
     * Papers chosen for the next batch; filled only through addToExamDownloadList and emptied by
     * each cancel button and by prepareDocumentDownloadList.
     */
    private final List<ExamPaper> examDownloadList = new ArrayList<>();
    private String baseURL;
    private AppConfig appConfig;

    public ExamPapersFragment() {
        // Required empty public constructor

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the destroyed RecyclerView no longer references it; a new
        // adapter is built in the next onCreateView.
        if (recyclerView != null)
            recyclerView.setAdapter(null);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param subject  Subject model object
     * @return A new instance of fragment ExamPapersFragment.
     */
    public static ExamPapersFragment newInstance(Subject subject) {
        ExamPapersFragment fragment = new ExamPapersFragment();
        Bundle args = new Bundle();
        // The subject travels in the arguments bundle, so it is restored when the fragment is
        // recreated.
        args.putParcelable(ARG_SUBJECT, subject);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            subject = getArguments().getParcelable(ARG_SUBJECT);
        }
        activityWeakReference = new WeakReference<>(requireActivity());

        // Billing state and app config are read once per fragment instance, and baseURL is handed
        // to MultiDownloader for every batch.
        billingState = MySharedPreferences.getBillingState(activityWeakReference.get());
        //setup base url for file download
        appConfig = MySharedPreferences.getAppConfig(activityWeakReference.get());
        baseURL = appConfig.getBaseFileURL1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requires the subject from newInstance, which the title and the list below both read.
        view = inflater.inflate(R.layout.fragment_exam_papers, container, false);

        ((MainActivity)activityWeakReference.get()).lockDrawer();
        ((MainActivity)activityWeakReference.get()).setActionBarTitle(subject.getSubjectSlug());

        // Clear the previous list before adding new items
        itemList.clear();

        // Both lists are cleared because onCreateView runs again when the view is recreated while
        // this instance survives, and would otherwise append duplicates.
        treeMapEntryList.clear();
                
        // Retrieve exam papers from the Subject object
        if (subject.getExamPapers() != null) {
            treeMapEntryList.addAll(subject.getExamPapers().entrySet());

            // Reversed so the map's last key is listed first: keys iterated as 2019 then 2020
            // display 2020 first.
            Collections.reverse(treeMapEntryList);

            // Each year's papers go in before that year's ExamYear marker, giving 2020 papers,
            // ExamYear 2020, 2019 papers, ExamYear 2019.
            for (Map.Entry<String, List<ExamPaper>> entry : treeMapEntryList) {
                itemList.addAll(entry.getValue());
                //add year object
                itemList.add(new ExamYear(entry.getKey()));
            }
        }

        // Set up the adapter and RecyclerView
        examPaperAdapter = new ExamPaperAdapter(activityWeakReference.get(), new ArrayList<>(itemList), true);
        // The adapter got a copy of itemList, so later clears of itemList don't change what it
        // shows; the RecyclerView setup needs both view and adapter, so it runs last.
        initializeRecyclerView();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {

                // Removes any items already in the menu before this fragment's own are inflated.
                menu.clear();

                menuInflater.inflate(R.menu.menu_exams, menu);

                FavSubjectRepository favSubjectRepository = new FavSubjectRepository(activityWeakReference.get());
                // The bookmark icon shows whether the subject's slug is stored as a favourite:
                // filled if found, outline if not.
                FavSubject favSubject = favSubjectRepository.getSubject(subject.getSubjectSlug());

                MenuItem menuItem = menu.findItem(R.id.action_star);

                int iconId = (favSubject == null)
                        ? R.drawable.ic_baseline_bookmark_border_white_24
                        : R.drawable.ic_baseline_bookmark_white_24;

                menuItem.setIcon(ContextCompat.getDrawable(activityWeakReference.get(), iconId));
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.action_star) {
                    toggleFavorite(menuItem);
                }else if(itemId == R.id.action_download_all){
                    Log.d(TAG, "action_download_all selected");
                    openMultiDownloader();
                }
                // Returns true for any item, so every selection is reported as handled here.
                return true;
            }
        };

        // Add the MenuProvider to the activity, tied to the view lifecycle
        activityWeakReference.get().addMenuProvider(menuProvider, getViewLifecycleOwner());
    }

    /**
     * Uses the slug as the favourite's key: an existing record is deleted, otherwise one is
     * inserted, and the icon and toast follow the new state.
     */
    private void toggleFavorite(MenuItem menuItem) {
        FavSubjectRepository favSubjectRepository = new FavSubjectRepository(activityWeakReference.get());
        FavSubject savedSubject = favSubjectRepository.getSubject(subject.getSubjectSlug());

        if (savedSubject == null) {
            favSubjectRepository.insert(new FavSubject(subject.getSubjectName(), subject.getSubjectSlug()));
            updateMenuItemIcon(menuItem, R.drawable.ic_baseline_bookmark_white_24);
            showToast(getString(R.string.add_to_fav_subjects));
        } else {
            favSubjectRepository.deleteSubject(subject.getSubjectSlug());
            updateMenuItemIcon(menuItem, R.drawable.ic_baseline_bookmark_border_white_24);
            showToast(getString(R.string.remove_from_fav_subjects));
        }
    }

    private void updateMenuItemIcon(MenuItem menuItem, int drawableRes) {
        menuItem.setIcon(ContextCompat.getDrawable(activityWeakReference.get(), drawableRes));
    }

    /**
     * Hides the banner while the selection dialog is up; each exit, including the
     * nothing-to-download toast below, shows it again.
     */
    public void openMultiDownloader() {

        ((MainActivity)activityWeakReference.get()).hideBannerAd();

        List<ExamPaper> undownloadedExamPapers = new ArrayList<>();

        for (Map.Entry<String, List<ExamPaper>> entry : treeMapEntryList) {
            for (ExamPaper examPaper : entry.getValue()) {
                // A paper qualifies as soon as any of its materials or answers is missing, and
                // checking stops there. A paper with three files whose second is missing is added
                // after two checks; a paper with no files is never added.
                boolean isUndownloaded = false;

                for (Document document : examPaper.getExamMaterialsAndAnswers()) {
                    if (!MySharedPreferences.isFileDownloaded(activityWeakReference.get(), document)) {
                        isUndownloaded = true;
                        break;
                    }
                }

                if (isUndownloaded) {
                    undownloadedExamPapers.add(examPaper);
                }
            }
        }

        if (undownloadedExamPapers.isEmpty()) {
            ((MainActivity)activityWeakReference.get()).showBannerAd();
            showToast(getString(R.string.all_files_downloaded));
            return;
        }

        showMultiDownloaderDialog(undownloadedExamPapers);
    }

    private void showMultiDownloaderDialog(List<ExamPaper> undownloadedExamPapers) {
        LayoutInflater inflater = LayoutInflater.from(activityWeakReference.get());
        View customView = inflater.inflate(R.layout.dialog_multi_downloader, null);

        // Not cancelable, so back presses and outside taps are ignored and only the two buttons
        // close it.
        AlertDialog multiDownloaderDialog = new AlertDialog.Builder(activityWeakReference.get())
                .setView(customView)
                .setCancelable(false)
                .create();

        RecyclerView recyclerView = customView.findViewById(R.id.downloads_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activityWeakReference.get(), LinearLayoutManager.VERTICAL, false));

        MultiDownloaderAdapter downloaderAdapter = new MultiDownloaderAdapter(
                activityWeakReference.get(),
                undownloadedExamPapers,
                billingState
        );
        recyclerView.setAdapter(downloaderAdapter);

        Button cancelButton = customView.findViewById(R.id.cancelButton);
        // Cancelling discards the selection so a later dialog starts empty.
        cancelButton.setOnClickListener(v -> {
            multiDownloaderDialog.dismiss();
            examDownloadList.clear();
        });

        Button downloadButton = customView.findViewById(R.id.downloadButton);
        // Starts disabled and greyed out; the adapter's selection listener enables it once it
        // reports selections.
        downloadButton.setEnabled(false);
        downloadButton.setTextColor(ContextCompat.getColor(activityWeakReference.get(), R.color.textLight));
        downloadButton.setOnClickListener(v -> {
            // The selection is kept here, not cleared, because the following steps read
            // examDownloadList.
            multiDownloaderDialog.dismiss();
            promptToStartDownload();
        });

        downloaderAdapter.setOnSelectionChangeListener(hasSelections -> {
            downloadButton.setEnabled(hasSelections);
            if (hasSelections) {
                downloadButton.setTextColor(ContextCompat.getColor(activityWeakReference.get(), R.color.colorPrimary));
            } else {
                downloadButton.setTextColor(ContextCompat.getColor(activityWeakReference.get(), R.color.textLight));
            }
        });

        // Restores the banner hidden in openMultiDownloader, whichever button closes the dialog.
        multiDownloaderDialog.setOnDismissListener(dialog -> {
            ((MainActivity) activityWeakReference.get()).showBannerAd();
        });

        multiDownloaderDialog.show();
    }

    public void promptToStartDownload() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityWeakReference.get());

        // Purchased users confirm directly; others first accept a rewarded video, whose
        // continuation opens the same confirmation through showDownloadInitDialog.
        if (billingState == BillingState.PURCHASED) {
            dialogBuilder.setMessage(getString(R.string.download_initialized))
                    .setNeutralButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        examDownloadList.clear();
                    })
                    .setPositiveButton(getString(R.string.start_download), (dialog, which) -> {
                        dialog.dismiss();
                        prepareDocumentDownloadList();
                    });
        } else {
            ((MainActivity) activityWeakReference.get()).hideBannerAd();

            dialogBuilder.setMessage(getString(R.string.watch_video_ad))
                    .setNeutralButton(getString(R.string.no_thanks), (dialog, which) -> {
                        dialog.dismiss();
                        examDownloadList.clear();
                    })
                    .setPositiveButton(getString(R.string.watch), (dialog, which) -> {
                        dialog.dismiss();
                        ((MainActivity) activityWeakReference.get()).hideBannerAd();
                        // The third argument only shows a toast when the reward is granted; the
                        // fourth, showDownloadInitDialog, continues to the download confirmation.
                        RewardedAdManager.getInstance().loadRewardedAd(
                                activityWeakReference.get(),
                                AppDataStore.getInstance().getRewarded1(),
                                rewardItem -> showToast(getString(R.string.reward_granted)),
                                this::showDownloadInitDialog
                        );
                        // A native ad load is started alongside the rewarded one.
                        NativeAdManager.getInstance().loadNativeAd(activityWeakReference.get());
                    });
        }

        AlertDialog dialog = dialogBuilder.create();
        // Restores the banner once the prompt closes by any route.
        dialog.setOnDismissListener(dlg -> ((MainActivity) activityWeakReference.get()).showBannerAd());
        dialog.show();
    }

    /**
     * Same confirmation as the purchased branch, reached from the rewarded-ad flow; cancelling
     * drops the selection.
     */
    private void showDownloadInitDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activityWeakReference.get());
        dialogBuilder.setMessage(getString(R.string.download_initialized))
                .setNeutralButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.dismiss();
                    examDownloadList.clear();
                })
                .setPositiveButton(getString(R.string.start_download), (dialog, which) -> {
                    dialog.dismiss();
                    prepareDocumentDownloadList();
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnDismissListener(dlg -> ((MainActivity) activityWeakReference.get()).showBannerAd());
        dialog.show();
    }

    /**
     * Expands the selected papers into their documents and checks storage again now, so files
     * fetched since the dialog are skipped; a paper with 4 files, 1 already stored, contributes 3.
     * The selection is cleared before the download starts, so a new batch begins empty even while
     * this one runs.
     */
    public void prepareDocumentDownloadList() {
        List<Document> listToDownload = new ArrayList<>();

        for (ExamPaper examPaper : examDownloadList) {
            for (Document document : examPaper.getExamMaterialsAndAnswers()) {
                if (!MySharedPreferences.isFileDownloaded(activityWeakReference.get(), document)) {
                    listToDownload.add(document);
                }
            }
        }

        examDownloadList.clear();
        startDownload(listToDownload);
    }

    /**
     * Runs one MultiDownloader over the list; listener methods that touch the UI go through
     * runOnUiThread, so they work whichever thread calls them.
     */
    public void startDownload(List<Document> documentList){
        MultiDownloader downloader = new MultiDownloader(
                activityWeakReference.get(),
                documentList,
                baseURL,
                billingState,
                new MultiDownloader.DownloadListener() {
                    @Override
                    public void onDownloadStart(int totalFiles) {
                        Log.d(TAG, "Download started for " + totalFiles + " files.");
                    }

                    @Override
                    public void onFileDownloadProgress(int currentFileIndex, int totalFiles, Document document, int progress) {
                        // currentFileIndex is zero-based, so index 0 of 5 logs as 1/5.
                        Log.d(TAG, "Downloading file " + (currentFileIndex + 1) + "/" + totalFiles +
                                ": " + document.getDocumentSlug() + " Progress: " + progress + "%");
                    }

                    @Override
                    public void onFileDownloadComplete(int currentFileIndex, int totalFiles, Document document) {
                        Log.d(TAG, "Completed download of: " + document.getDocumentSlug());
                        // Each finished file refreshes the list, so its downloaded state appears
                        // without waiting for the whole batch.
                        activityWeakReference.get().runOnUiThread(() -> refreshDownloadStatuses());
                    }

                    @Override
                    public void onDownloadComplete() {
                        Log.d(TAG, "All downloads completed.");
                        // Handle completion. The activity is used, not this fragment, which may
                        // have been detached by the time the batch ends.
                        FragmentActivity activity = activityWeakReference.get();
                        // With the activity gone there is nothing to show the toast on, so
                        // completion handling is dropped.
                        if (activity == null) return;
                        activity.runOnUiThread(() -> {

                            showToast(activity.getString(R.string.download_complete));

                            refreshDownloadStatuses();

                        });
                    }

                    @Override
                    public void onError(Exception e, Document document) {
                        Log.e(TAG, "Error downloading " + document.getDocumentSlug() + ": " + e.getMessage());

                        // Show error message to user
                        activityWeakReference.get().runOnUiThread(() -> {

                            // A message containing 404 in any letter case maps to file not found,
                            // as with "HTTP 404 Not Found"; any other message, and a null one
                            // treated as empty, maps to a network issue.
                            String errorMessage = e.getMessage() != null ? e.getMessage().toLowerCase() : "";
                            if (errorMessage.contains("404")) {
                                showToast(activityWeakReference.get().getString(R.string.file_not_found));
                            } else {
                                showToast(activityWeakReference.get().getString(R.string.network_issue));
                            }

                        });

                    }
                });
        
        downloader.startDownload();
    }

    private void refreshDownloadStatuses() {
        // The adapter exists only after onCreateView, and notifyDataSetChanged binds every row
        // again.
        if (examPaperAdapter != null) {
            examPaperAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return, so downloads finished while the fragment was paused show up.
        refreshDownloadStatuses();
    }

    public void initializeRecyclerView() {
        // Must run after view and examPaperAdapter are set, as onCreateView does.
        recyclerView = view.findViewById(R.id.yearsRecyclerView);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(activityWeakReference.get());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(examPaperAdapter);
    }

    public void hideNativeAds() {

    }

    public void showNativeAds() {

    }

    public void addToExamDownloadList(ExamPaper examPaper) {
        // contains uses ExamPaper equality, so adding an already selected paper is ignored.
        if (!examDownloadList.contains(examPaper))
            examDownloadList.add(examPaper);
    }

    public void removeFromExamDownloadList(ExamPaper examPaper) {
        // Removing a paper that is not selected leaves the list unchanged.
        examDownloadList.remove(examPaper);
    }

    public int getExamDownloadListSize() {
        return examDownloadList.size();
    }

    /**
     * Reports whether the paper is in the current batch selection, by the same equality that add
     * and remove use.
     */
    public boolean isExamChecked(ExamPaper examPaper) {
        return examDownloadList.contains(examPaper);
    }

    private void showToast(String message) {
        Toast.makeText(this.activityWeakReference.get(), message, Toast.LENGTH_SHORT).show();
    }

}
