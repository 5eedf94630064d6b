/*
 * Shows the list of grades in a RecyclerView, reading them first from GradeRepository and querying
 * the Firestore "mGrades" collection only when the repository returns an empty list. onCreate
 * builds the repository and the Firestore handle. onCreateView creates the adapter, attaches it
 * and starts loading, with the refresh spinner on until a load path ends. The online path parses
 * documents on a single-thread executor, posts sorting and display back to the main thread, and
 * stores the grades in the repository from the background thread. gradeList is shared by the
 * loaders and the pull-to-refresh listener.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.adapters.GradeAdapter;
import com.ralbenia.unebpastpapers.models.Grade;
import com.ralbenia.unebpastpapers.repository.GradeRepository;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GradesFragment extends Fragment {
    private static final String TAG = "GradesFragment";
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GradeAdapter gradeAdapter;
    /**
     * Holds the list last displayed; fetchGrades and sortAndDisplayGrades replace it, and the
     * refresh listener hands it back to the adapter.
     */
    private List<Grade> gradeList = new ArrayList<>();
    private GradeRepository gradeRepository;
    private WeakReference<FragmentActivity> activityWeakReference;
    private FirebaseFirestore firebaseFirestore;

    public GradesFragment() {

    }

    public static GradesFragment newInstance() {
        return new GradesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity returns the host here because onCreate runs after attachment; later
        // reads go through get(), which gives null once the activity has been collected.
        activityWeakReference = new WeakReference<>(requireActivity());
        firebaseFirestore = FirebaseFirestore.getInstance();
        gradeRepository = new GradeRepository(activityWeakReference.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_grades, container, false);

        swipeRefreshLayout = view.findViewById(R.id.gradesPullRefresh);
        // A pull only resubmits the current gradeList and clears the spinner after 1000 ms; it
        // does not query the repository or Firestore again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            gradeAdapter.setGradeList(gradeList);
            new Handler(Looper.getMainLooper()).postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
        });
        swipeRefreshLayout.setRefreshing(true);

        // The adapter must exist before initializeRecyclerView attaches it and before fetchGrades
        // fills it, since both use gradeAdapter directly.
        gradeAdapter = new GradeAdapter(activityWeakReference.get(), gradeList);
        initializeRecyclerView();
        fetchGrades();
        return view;
    }

    private void fetchGrades() {
        // A non-empty repository result is shown in the order returned, without the id sort
        // applied to online data.
        gradeList = gradeRepository.getAll();
        if (!gradeList.isEmpty()) {
            gradeAdapter.setGradeList(gradeList);
            gradeAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            fetchGradesDataOnline();
        }
    }

    private void fetchGradesDataOnline() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        firebaseFirestore.collection("mGrades")
                .get()
                .addOnSuccessListener(executorService, queryDocumentSnapshots -> {
                    // This listener runs on the executor's thread, so parsing and the repository
                    // insert stay off the main thread; the list is presized to the document count.
                    List<Grade> grades = new ArrayList<>(queryDocumentSnapshots.size());

                    for (DocumentSnapshot doc : queryDocumentSnapshots) {
                        Long id = doc.getLong("gradeId");
                        String name = doc.getString("gradeName");
                        String slug = doc.getString("gradeSlug");
                        // Skip documents without a grade id
                        if (id != null) {
                            // intValue keeps the low 32 bits of the stored long, so an id of 7
                            // stays 7 while a value above Integer.MAX_VALUE would wrap.
                            grades.add(new Grade(id.intValue(), name, slug));
                        }
                    }

                    // Views may only be changed on the main thread, so display is posted to the
                    // main looper; isAdded skips it if the fragment has been detached by then.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isAdded()) { // Ensure we don't crash if fragment is gone
                            sortAndDisplayGrades(grades);
                        }
                    });

                    // The repository gets its own copy of the list rather than the list posted for
                    // display.
                    gradeRepository.insertAll(new ArrayList<>(grades));
                    // This listener is the executor's only task, so its thread can end with it.
                    executorService.shutdown();
                })
                .addOnFailureListener(e -> {
                    // Without an executor this failure listener runs on the main thread, so the
                    // spinner can be cleared directly.
                    Log.w(TAG, "Failed to fetch grades", e);
                    swipeRefreshLayout.setRefreshing(false);
                });
    }

    private void sortAndDisplayGrades(List<Grade> grades) {
        // Sorts ascending by id: ids 3, 1, 2 are shown as 1, 2, 3. The list is kept for refresh.
        Collections.sort(grades, (g1, g2) -> Integer.compare(g1.getId(), g2.getId()));
        gradeList = grades;
        gradeAdapter.setGradeList(grades);
        gradeAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void initializeRecyclerView() {
        RecyclerView recyclerView = view.findViewById(R.id.grades_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activityWeakReference.get(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(activityWeakReference.get()));
        recyclerView.setAdapter(gradeAdapter);
    }
}
