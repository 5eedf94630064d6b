/*
 * Shows an exam paper's documents as tabs and offers an answers button that hands control to the
 * hosting ViewExamActivity. onCreate chooses which documents to show: exam materials if there are
 * any, otherwise answers, otherwise an empty list with a toast. onCreateView wires the button, and
 * setUpTabLayout builds one page per chosen document; it also shows the button when the paper has
 * both materials and answers. The host activity is reached through a weak reference taken in
 * onCreate, and the button handler casts it to ViewExamActivity.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.ViewExamActivity;
import com.ralbenia.unebpastpapers.adapters.ViewPager2Adapter;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.DocumentType;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ViewExamPaperFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewExamPaperFragment extends Fragment {
    private static final String TAG = "ViewExamPaperFragment";
    private static final String ARG_EXAM_PAPER = "examPaper";
    /**
     * Held weakly so the fragment does not keep its activity alive; get() returns null once the
     * activity has been collected.
     */
    private WeakReference<FragmentActivity> activityWeakReference;
    private ExamPaper examPaper;
    private List<Document> documentList;
    private View view;
    private Button buttonAnswers;
    private LinearLayout tabLayoutContainer;

    public ViewExamPaperFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ViewExamPaperFragment.
     */
    public static ViewExamPaperFragment newInstance(ExamPaper paper) {
        ViewExamPaperFragment fragment = new ViewExamPaperFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXAM_PAPER, paper);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            examPaper = getArguments().getParcelable(ARG_EXAM_PAPER);
        }

        // Taken before the null check below, so the error toast already has a context.
        activityWeakReference = new WeakReference<>(requireActivity());

        // With no paper, documentList is set to an empty list, so setUpTabLayout still runs and
        // builds a pager with no pages.
        if (examPaper == null) {
            Log.e(TAG, "ExamPaper object is null in onCreate. Arguments: " + getArguments());
            Toast.makeText(activityWeakReference.get(), "Error loading exam paper data.", Toast.LENGTH_LONG).show();
            documentList = new ArrayList<>(); // Ensure documentList is not null to prevent further NPEs
            return;
        }

        List<Document> examMaterials = examPaper.getExamMaterials();
        List<Document> answers = examPaper.getAnswers();

        // Order of preference is materials, then answers, then empty. For example, an empty
        // materials list with two answers shows those two answer pages.
        if(examMaterials != null && !examMaterials.isEmpty()){
            documentList = examMaterials;
        } else if (answers != null && !answers.isEmpty()) {
            documentList = answers;
        } else {
            Log.w(TAG, "Both exam examMaterials and answers are null or empty for examPaper: " + examPaper.getId());
            documentList = new ArrayList<>(); // Fallback to empty list to prevent NullPointerException in onViewCreated
            Toast.makeText(activityWeakReference.get(), "No documents found for this exam paper.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.fragment_view_exam_paper, container, false);
        // The button's starting visibility comes from the layout; only setUpTabLayout changes it,
        // and only to VISIBLE.
        buttonAnswers = view.findViewById(R.id.button_answers);

        buttonAnswers.setOnClickListener( view -> {
            {
                // When detailed answers exist, the activity's bottom sheet is opened. Otherwise
                // the activity is asked directly for DocumentType.ANSWERS.
                if(examPaper.getDetailedAnswers() != null && !examPaper.getDetailedAnswers().isEmpty()){
                        ((ViewExamActivity) activityWeakReference.get()).showBottomSheet();

                }else{
                    ((ViewExamActivity) activityWeakReference.get()).viewAnswers(DocumentType.ANSWERS);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpTabLayout();
    }

    /**
     * Public, so it can be called again; each call builds a fresh adapter and mediator for the
     * same pager and tabs.
     */
    public void setUpTabLayout(){
        if (!isAdded() || view == null) {
            Log.w(TAG, "Skipping tab setup: fragment not attached or view gone.");
            return;
        }
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager);
        tabLayoutContainer = view.findViewById(R.id.linearLayout1);

        // Page fragments belong to this fragment through its child fragment manager and lifecycle.
        ViewPager2Adapter adapterViewPager = new ViewPager2Adapter(getChildFragmentManager(), getLifecycle());
        for (Document document: documentList){
            adapterViewPager.addFragment(new DocumentFragment(document), document.getDocumentType());
        }

        viewPager2.setAdapter(adapterViewPager);
        // Swiping is off, so pages change only through tab taps.
        viewPager2.setUserInputEnabled(false);
        viewPager2.setOffscreenPageLimit(2);
        // The mediator labels each tab from the adapter's page title, and it must be attached
        // after the adapter is set.
        new TabLayoutMediator(tabLayout, viewPager2, ((tab, position) -> tab.setText(adapterViewPager.getPageTitle(position)))).attach();


        // Both lists must be non-empty. For example, one material with zero answers leaves the
        // button as the layout defined it, while one of each makes it visible.
        if(examPaper != null
                && examPaper.getExamMaterials() != null && !examPaper.getExamMaterials().isEmpty()
                && examPaper.getAnswers() != null && !examPaper.getAnswers().isEmpty()){
            buttonAnswers.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both toggles are no-ops until setUpTabLayout has found the container.
     */
    public void hideTabLayout() {
        if (tabLayoutContainer != null) tabLayoutContainer.setVisibility(View.GONE);
    }

    public void showTabLayout() {
        if (tabLayoutContainer != null) tabLayoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the weakly held activity as the toast context.
     */
    public void showToast(String message) {
        Toast.makeText(activityWeakReference.get(), message, Toast.LENGTH_SHORT).show();
    }

}
