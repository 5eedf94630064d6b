/*
 * Searches the subjects of one grade by name as the user types into an action-bar SearchView. The
 * grade arrives as a Parcelable argument from newInstance, and onCreateView requires it. The
 * grade's subjects are loaded once from SubjectRepository into subjectList while the adapter
 * starts empty. Each text change runs filterSubjects over that list, and collapsing the search
 * action pops the back stack. The activity is held weakly and dropped in onDestroy, and setupMenu
 * and getSubjectsFromDb return early when it is gone.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.adapters.SubjectAdapter;
import com.ralbenia.unebpastpapers.models.Grade;
import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.repository.SubjectRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
    /**
     * Bundle key written by newInstance and read by onCreate; both must use this same string for
     * the grade to arrive.
     */
    private static final String ARG_GRADE = "grade";
    private List<Subject> subjectList = new ArrayList<>();
    private Grade grade;
    private SubjectAdapter subjectAdapter;
    private ImageView placeholderImage;
    private WeakReference<FragmentActivity> activityWeakReference;

    public SearchFragment() {

    }

    /**
     * Passing the grade through arguments rather than a constructor lets the framework restore it
     * when it recreates the fragment.
     */
    public static SearchFragment newInstance(Grade grade){
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GRADE, grade);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            grade = getArguments().getParcelable(ARG_GRADE);
        }
        activityWeakReference = new WeakReference<>(requireActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityWeakReference = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        placeholderImage = view.findViewById(R.id.imageView1);
        // Without a grade there is no slug to load subjects by, so view creation fails with
        // IllegalStateException.
        if (grade == null) {
            throw new IllegalStateException("Grade must not be null");
        }
        // The adapter must exist before getSubjectsFromDb touches it, and subjectList must be
        // loaded before the menu can deliver query changes to filterSubjects.
        initializeRecyclerView(view);
        getSubjectsFromDb(grade.getGradeSlug());
        setupMenu();

        return view;
    }



    private void setupMenu() {
        FragmentActivity activity = activityWeakReference.get();
        if (activity == null) return;

        activity.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                menuInflater.inflate(R.menu.menu_search, menu);

                MenuItem searchItem = menu.findItem(R.id.action_search);
                // Expanding here opens the search field as soon as the menu is built, without
                // waiting for a tap.
                searchItem.expandActionView();
                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(@NonNull MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(@NonNull MenuItem item) {
                        // Collapsing pops the top back stack entry, which returns to the fragment
                        // that pushed this search, as SubjectsFragment does with its
                        // "SubjectsFragment" transaction.
                        activity.getSupportFragmentManager().popBackStackImmediate();
                        return true;
                    }
                });

                SearchView searchView = (SearchView) searchItem.getActionView();

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning true marks the submit as handled, so the SearchView takes no
                        // default action; filtering has already run on each text change.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        filterSubjects(newText);
                        return true;
                    }
                });
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                return false;
            }
        }, getViewLifecycleOwner());
    }

    private void filterSubjects(String query) {
        // Null and whitespace-only input both reduce to an empty term, which clears the shown
        // list.
        String searchTerm = (query == null) ? "" : query.trim();
        boolean isEmpty = TextUtils.isEmpty(searchTerm);

        // placeholderImage is shown only while there is no search term.
        placeholderImage.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (isEmpty) {
            subjectAdapter.setSubjectList(new ArrayList<>());
            subjectAdapter.notifyDataSetChanged();
            return;
        }

        List<Subject> filteredList = new ArrayList<>();
        // Matching is a case-insensitive substring test on the name: the query " Mat " becomes
        // "mat", which matches "Mathematics" but not "English"; subjects with a null name never
        // match.
        String lowerCaseQuery = searchTerm.toLowerCase();

        for (Subject subject : subjectList) {
            String subjectName = subject.getSubjectName();
            if (subjectName != null && subjectName.toLowerCase().contains(lowerCaseQuery)) {
                filteredList.add(subject);
            }
        }
        subjectAdapter.setSubjectList(filteredList);
        subjectAdapter.notifyDataSetChanged();
    }

    private void getSubjectsFromDb(String gradeSlug) {
        FragmentActivity activity = activityWeakReference.get();
        if (activity == null) return;

        SubjectRepository subjectRepository = new SubjectRepository(activity);
        // subjectList keeps every subject of the grade, while the adapter is reset to an empty
        // list so nothing shows until a term is typed.
        subjectList = subjectRepository.getByGrade(gradeSlug);
        subjectAdapter.setSubjectList(new ArrayList<>());
    }

    private void initializeRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_id);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activityWeakReference.get(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(activityWeakReference.get()));
        // The adapter starts with its own empty list, not subjectList, which is only ever shown
        // through filterSubjects.
        subjectAdapter = new SubjectAdapter(activityWeakReference.get(), new ArrayList<>());
        recyclerView.setAdapter(subjectAdapter);
    }
}
