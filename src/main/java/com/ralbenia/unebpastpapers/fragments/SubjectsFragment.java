/*
 * Shows the subjects of one grade, passed in as a Parcelable argument. It reads them from
 * SubjectRepository by grade slug and queries the Firestore "mSubjects" collection only when the
 * repository has none. The online path turns each document, with its nested exam papers and
 * document lists, into a Subject on a single-thread executor, posts sorting and display to the
 * main thread, and stores the subjects in the repository from that thread. Both paths end in
 * sortAndDisplay, which orders subjects by name and stops the spinner. The search menu item
 * replaces this fragment with a SearchFragment for the same grade on the back stack.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.adapters.SubjectAdapter;
import com.ralbenia.unebpastpapers.models.Document;
import com.ralbenia.unebpastpapers.models.ExamPaper;
import com.ralbenia.unebpastpapers.models.Grade;
import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.repository.SubjectRepository;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubjectsFragment extends Fragment {
    private static final String TAG = "SubjectsFragment";
    private static final String ARG_GRADE = "grade";

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Grade grade;
    private List<Subject> subjectList = new ArrayList<>();
    /**
     * Final list that sortAndDisplay clears and refills in place, so after a load the adapter is
     * handed this same list object.
     */
    private final List<Subject> itemList = new ArrayList<>();
    private SubjectAdapter subjectAdapter;
    private SubjectRepository subjectRepository;
    private WeakReference<FragmentActivity> activityWeakReference;
    private FirebaseFirestore firebaseFirestore;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;

    public SubjectsFragment() {

    }

    public static SubjectsFragment newInstance(Grade grade){
        SubjectsFragment fragment = new SubjectsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GRADE, grade);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // fetchSubjects reads the grade's slug, so the grade must be set through newInstance
            // before the view is created.
            grade = getArguments().getParcelable(ARG_GRADE);
        }
        activityWeakReference = new WeakReference<>(requireActivity());
        firebaseFirestore = FirebaseFirestore.getInstance();
        subjectRepository = new SubjectRepository(activityWeakReference.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_subjects, container, false);
        swipeRefreshLayout = view.findViewById(R.id.subjectsPullRefresh);
        // A pull reloads nothing; it only clears the spinner after 1000 ms, checking isAdded
        // because the view may be gone when the delay ends.
        swipeRefreshLayout.setOnRefreshListener(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isAdded() && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000));
        swipeRefreshLayout.setRefreshing(true);

        // initializeRecyclerView must run before fetchSubjects, since a non-empty repository
        // result reaches sortAndDisplay and the adapter at once.
        initializeRecyclerView();
        fetchSubjects();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registering with the view lifecycle owner removes the provider when the view is
        // destroyed, so a recreated view adds just one.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                menuInflater.inflate(R.menu.menu_subjects, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Only the search item is handled; false for any other item lets other providers
                // or the activity process it.
                if (menuItem.getItemId() == R.id.action_search) {
                    openSearchFragment();
                    return true;
                }
                return false;
            }
        };
        activityWeakReference.get().addMenuProvider(menuProvider, getViewLifecycleOwner());

    }

    private void openSearchFragment() {
        SearchFragment searchFragment = SearchFragment.newInstance(grade);
        // replace destroys this fragment's view, and addToBackStack records the transaction so
        // SearchFragment's collapse handler or the back button brings this fragment back with a
        // new view.
        activityWeakReference.get().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, searchFragment)
                .addToBackStack("SubjectsFragment")
                .commit();
    }

    private void fetchSubjects() {
        // A non-empty cached list is displayed directly and the network is not queried.
        subjectList = subjectRepository.getByGrade(grade.getGradeSlug());
        if (!subjectList.isEmpty()) {
            sortAndDisplay(subjectList);
        } else {
            fetchSubjectsOnline(grade.getGradeSlug());
        }
    }

    private void fetchSubjectsOnline(String gradeSlug) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        firebaseFirestore.collection("mSubjects")
                .whereEqualTo("gradeSlug", gradeSlug)
                .get()
                .addOnSuccessListener(executorService, queryDocumentSnapshots -> {
                    // This listener runs on the executor thread; the query has already limited
                    // results to documents whose gradeSlug equals the argument.
                    List<Subject> subjects = new ArrayList<>(queryDocumentSnapshots.size());

                    for (DocumentSnapshot document : queryDocumentSnapshots) {
                        // The Firestore document id becomes the subject id, rather than a stored
                        // field.
                        String subjectId = document.getId();
                        String subjectName = document.getString("subjectName");
                        String subjectSlug = document.getString("subjectSlug");

                        // Parse examPapers map
                        Map<String, Object> rawExamPapers = (Map<String, Object>) document.get("examPapers");
                        Map<String, List<ExamPaper>> examPapers = new HashMap<>();

                        if (rawExamPapers != null) {
                            for (Map.Entry<String, Object> entry : rawExamPapers.entrySet()) {
                                String year = entry.getKey();
                                Object papersObj = entry.getValue();

                                // A year whose value is not a list is dropped entirely rather than
                                // stored as empty.
                                if (papersObj instanceof List) {
                                    List<?> paperMaps = (List<?>) papersObj;
                                    List<ExamPaper> papers = new ArrayList<>(paperMaps.size());

                                    for (Object paperObj : paperMaps) {
                                        // Skip entries that are not maps
                                        if (!(paperObj instanceof Map)) {
                                            continue;
                                        }
                                        Map<?, ?> map = (Map<?, ?>) paperObj;
                                        // Each string field is cast directly, so a missing key
                                        // gives null while a value of another type throws
                                        // ClassCastException; the grade slug comes from the query
                                        // argument, not from the paper map.
                                        ExamPaper paper = new ExamPaper(
                                                gradeSlug,
                                                (String) map.get("subjectSlug"),
                                                (String) map.get("examYear"),
                                                (String) map.get("examPaperName"),
                                                (String) map.get("examPaperSlug"),
                                                toDocumentList(map.get("examMaterials")),
                                                toDocumentList(map.get("answers")),
                                                toDocumentList(map.get("detailedAnswers"))
                                        );
                                        papers.add(paper);
                                    }

                                    examPapers.put(year, papers);
                                }
                            }
                        }
                        // Sort examPapers by key
                        TreeMap<String, List<ExamPaper>> sortedExamPapers = new TreeMap<>(examPapers);
                        // TreeMap orders year keys as strings, so "2019" precedes "2020", and keys
                        // of different lengths compare character by character, placing "1999"
                        // before "202".
                        Subject subject = new Subject(subjectId, gradeSlug, subjectName, subjectSlug, sortedExamPapers);
                        subjects.add(subject);
                    }
                    // Views may only be changed on the main thread; isAdded skips the display if
                    // the fragment was detached while the query ran.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isAdded()) { // Ensure we don't crash if the fragment is gone
                            sortAndDisplay(subjects);
                        }
                    });
                    // Background work
                    subjectRepository.insertAll(new ArrayList<>(subjects));
                    // This listener is the executor's only task, so its thread can end with it.
                    executorService.shutdown();
                })
                .addOnFailureListener(e -> {
                    // Without an executor this failure listener runs on the main thread, so the
                    // spinner is cleared directly and the current list stays as it was.
                    Log.w(TAG, "Fetch failed", e);
                    swipeRefreshLayout.setRefreshing(false);
                });
    }

    // Helper method in Fragment
    private List<Document> toDocumentList(Object rawList) {
        // Anything that is not a list, including null, yields an empty list. Items that are not
        // maps are skipped, and each map yields one Document from its documentType and
        // documentSlug, cast as strictly as the paper fields.
        List<Document> result = new ArrayList<>();
        if (rawList instanceof List) {
            // 'rawList' is a List<?>
            // We iterate over it, which is type-safe
            for (Object item : (List<?>) rawList) {
                if (item instanceof Map) {
                    // 'item' is a Map<?, ?>
                    Map<?, ?> map = (Map<?, ?>) item;

                    // Use .get() to extract string values
                    String type = (String) map.get("documentType");
                    String slug = (String) map.get("documentSlug");

                    result.add(new Document(type, slug));
                }
            }
        }
        return result;
    }

    private void sortAndDisplay(List<Subject> subjects) {
        // Sorting ignores case, so "biology" comes before "Chemistry"; every subject needs a
        // non-null name, since both sides of compareToIgnoreCase are names.
        Collections.sort(subjects, new Comparator<Subject>() {
            @Override
            public int compare(Subject s1, Subject s2) {
                return s1.getSubjectName().compareToIgnoreCase(s2.getSubjectName());
            }
        });
        itemList.clear(); // Clear existing items first
        itemList.addAll(subjects);
        subjectAdapter.setSubjectList(itemList);
        // Both load paths turn off the spinner here, the one started in onCreateView.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subjectAdapter != null) {
            // This runs each time the view is destroyed, which can happen while the fragment waits
            // on the back stack under SearchFragment.
            subjectAdapter.release();
        }

        // Detach the adapter from the RecyclerView
        if (recyclerView != null) {
            // Detaching makes the RecyclerView drop its reference to the adapter; a recreated view
            // builds a fresh adapter in initializeRecyclerView.
            recyclerView.setAdapter(null);
        }
    }

    private void initializeRecyclerView() {
        recyclerView = view.findViewById(R.id.subjects_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activityWeakReference.get(),
                DividerItemDecoration.VERTICAL));
        layoutManager = new LinearLayoutManager(activityWeakReference.get(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The first adapter gets a copy of itemList, which still holds the previous load's
        // subjects when the view is recreated; later loads pass itemList itself.
        subjectAdapter = new SubjectAdapter(activityWeakReference.get(), new ArrayList<>(itemList));
        recyclerView.setAdapter(subjectAdapter);
    }
}
