/*
 * Shows a bottom sheet for one exam paper with two choices, plain answers and detailed answers,
 * and hands each choice to the hosting ViewExamActivity. Plain answers open directly. Detailed
 * answers open directly when the billing state is purchased or every detailed-answer document is
 * already stored; otherwise a prompt offers a rewarded video first. The banner ad is hidden while
 * that prompt is up and shown again when the prompt or the sheet is dismissed.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.ViewExamActivity;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.DocumentType;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

public class AnswersBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Every use dereferences this and casts the result to ViewExamActivity, so the sheet must be
     * shown from that activity.
     */
    private WeakReference<FragmentActivity> activityWeakReference;
    private ExamPaper examPaper;
    private BillingState billingState;

    public AnswersBottomSheetDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_answers, container, false);
        
        activityWeakReference = new WeakReference<>(requireActivity());
        
        //retrieve args
        examPaper = getArguments().getParcelable("EXAM_PAPER");

        // Read once when the view is built, so a purchase made while the sheet is open is not seen
        // until it is rebuilt.
        billingState = MySharedPreferences.getBillingState(activityWeakReference.get());
        
        LinearLayout answersRow = view.findViewById(R.id.relativeLayout1);
        answersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewExamActivity)activityWeakReference.get())
                    .viewAnswers(DocumentType.ANSWERS);
                dismiss();
            }
        });
        LinearLayout detailedAnswersRow = view.findViewById(R.id.relativeLayout2);
        detailedAnswersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchased users skip both the download check and the ad prompt.
                if (billingState == BillingState.PURCHASED) {
                    ((ViewExamActivity) activityWeakReference.get()).startFragment(DocumentType.DETAILED_ANSWERS);
                    dismiss();
                } else {
                    // Counts the detailed-answer documents stored locally; the prompt is skipped
                    // only when the count equals the list size. With 2 of 3 stored, 2 != 3 and the
                    // prompt shows; an empty list gives 0 == 0 and the answers open directly.
                    int downloadedCount = 0;
                    for (Document document : examPaper.getDetailedAnswers()) {
                        if (MySharedPreferences.isFileDownloaded(activityWeakReference.get(), document))
                            downloadedCount++;
                    }
                    if (downloadedCount == examPaper.getDetailedAnswers().size()) {
                        ((ViewExamActivity) activityWeakReference.get()).viewAnswers(DocumentType.DETAILED_ANSWERS);
                    } else {

                        ((ViewExamActivity)activityWeakReference.get()).hideBannerAd();

                        AlertDialog alertDialog = new AlertDialog.Builder(activityWeakReference.get()).create();
                        alertDialog.setMessage(getString(R.string.watch_video_ad));

                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.no_thanks), (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        });

                        // Watching passes DETAILED_ANSWERS on to the activity's rewarded-ad flow.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.watch), (dialogInterface, i) -> {
                            dialogInterface.dismiss();

                            ((ViewExamActivity) activityWeakReference.get()).showRewardedAdThen(DocumentType.DETAILED_ANSWERS);

                        });

                        // Whichever button closes the prompt, dismissal restores the banner hidden
                        // above.
                        alertDialog.setOnDismissListener(dialogInterface -> {
                            ((ViewExamActivity) activityWeakReference.get()).showBannerAd();
                            Log.d("AlertDialog", "Dialog was dismissed");
                        });

                        alertDialog.setOnDismissListener(dialog -> {

                            ((ViewExamActivity) activityWeakReference.get()).showBannerAd();

                        });

                        alertDialog.show();

                    }
                    // The sheet closes in both non-purchased branches; the prompt was built on the
                    // activity rather than on the sheet, so it is not closed along with it.
                    dismiss();
                }

            }
        });
        
        return view;
    }

    /**
     * Runs on every dismissal, including the dismiss() calls above and swiping the sheet away, so
     * the banner comes back however the sheet closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((ViewExamActivity)activityWeakReference.get()).showBannerAd();
    }

    private void showToast(String message) {
        Toast.makeText(this.activityWeakReference.get(), message, Toast.LENGTH_SHORT).show();
    }
}
