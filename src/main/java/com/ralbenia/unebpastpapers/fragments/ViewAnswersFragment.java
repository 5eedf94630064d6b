/*
 * Shows one set of answer documents for an exam paper as tabs over a pager that cannot be swiped.
 * newInstance stores the paper and an answer-type string in the fragment arguments. onCreate reads
 * them back and picks either the paper's answers or its detailed answers, and onViewCreated then
 * builds one DocumentFragment page per document and links each tab title to its page.
 * hideTabLayout and showTabLayout toggle the tab container found during setup, and they do nothing
 * if setup has not run yet.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.adapters.ViewPager2Adapter;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class ViewAnswersFragment extends Fragment {
    private static final String TAG = "ViewAnswersFragment";
    private static final String ARG_ANSWER_TYPE = "answer_type";
    private static final String ARG_EXAM_PAPER = "exam_paper";


    private String answerType;
    private ExamPaper examPaper;
    private List<Document> documentList;
    private View view;
    private LinearLayout tabLayoutContainer;

    public ViewAnswersFragment() {
        // Required empty public constructor
    }

    /**
     * Values travel through the arguments bundle rather than fields, so the fragment can be
     * rebuilt through the empty constructor and still find its paper and answer type in onCreate.
     */
    public static ViewAnswersFragment newInstance(ExamPaper examPaper, String answerType) {
        ViewAnswersFragment fragment = new ViewAnswersFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXAM_PAPER, examPaper);
        args.putString(ARG_ANSWER_TYPE, answerType);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            examPaper = getArguments().getParcelable(ARG_EXAM_PAPER);
            answerType = getArguments().getString(ARG_ANSWER_TYPE);
        }
        // Only the exact, case-sensitive string "ANSWERS" selects the plain answers; every other
        // value selects the detailed answers list.
        if(answerType.equals("ANSWERS")){
            documentList = examPaper.getAnswers();
        } else {
            documentList = examPaper.getDetailedAnswers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_view_answers, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpTabLayout();
    }

    private void setUpTabLayout(){
        // Returns early when the fragment is detached or onCreateView has not stored a root view,
        // because the lookups below need that view.
        if (!isAdded() || view == null) {
            Log.w(TAG, "Skipping tab setup: fragment not attached or view gone.");
            return;
        }
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager);
        tabLayoutContainer = view.findViewById(R.id.linearLayout1);

        // Passing the child fragment manager and this fragment's lifecycle makes this fragment own
        // the page fragments.
        ViewPager2Adapter adapterViewPager = new ViewPager2Adapter(getChildFragmentManager(), getLifecycle());
        // List order becomes tab order, and each page's title is its document's type.
        for (Document document: documentList){
            adapterViewPager.addFragment(new DocumentFragment(document), document.getDocumentType());
        }

        viewPager2.setAdapter(adapterViewPager);
        // With swiping disabled, the page changes only when a tab is tapped.
        viewPager2.setUserInputEnabled(false);
        // Keeps up to two pages on each side of the current one alive, so a three-document paper
        // keeps every page loaded.
        viewPager2.setOffscreenPageLimit(2);
        // attach must follow setAdapter, because the mediator reads the adapter's page count; the
        // callback labels each tab from the adapter's title at that position.
        new TabLayoutMediator(tabLayout, viewPager2, ((tab, position) -> tab.setText(adapterViewPager.getPageTitle(position)))).attach();

    }
    /**
     * The container field is set only inside setUpTabLayout, hence the null check.
     */
    public void hideTabLayout() {
        if (tabLayoutContainer != null) tabLayoutContainer.setVisibility(View.GONE);
    }

    public void showTabLayout() {
        if (tabLayoutContainer != null) tabLayoutContainer.setVisibility(View.VISIBLE);
    }
}
