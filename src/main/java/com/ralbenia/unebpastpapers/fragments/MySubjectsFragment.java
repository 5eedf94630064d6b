/*
 * Lists the subjects marked as favourites by observing SubjectViewModel's LiveData, so the list
 * and an empty-state message update on each emission. onCreateView sets the host's title, locks
 * its drawer, and creates the adapter before the observer is registered. It also installs a menu
 * tied to the view lifecycle.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.MainActivity;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.adapters.SubjectAdapter;
import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.viewmodel.SubjectViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MySubjectsFragment extends Fragment {

    private View view;
    private List<Subject> subjectList = new ArrayList<>();
    private SubjectAdapter favSubjectAdapter;
    private WeakReference<FragmentActivity> activityWeakReference;

    public MySubjectsFragment() {
        // Required empty public constructor
    }

    public static MySubjectsFragment newInstance() {
        return new MySubjectsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityWeakReference = new WeakReference<>(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The two casts that follow require the host to be MainActivity; any other
        // FragmentActivity makes them throw ClassCastException.
        view = inflater.inflate(R.layout.fragment_my_subjects, container, false);
        ((MainActivity) activityWeakReference.get()).setActionBarTitle(getString(R.string.my_subjects));
        ((MainActivity) activityWeakReference.get()).lockDrawer();
        // initializeRecyclerView must run before getSubjectsFromDb because the observer writes to
        // favSubjectAdapter, which is only created there.
        initializeRecyclerView();
        setupMenu();
        getSubjectsFromDb();
        return view;
    }

    private void setupMenu() {
        // Passing getViewLifecycleOwner removes this provider when the view is destroyed, so
        // recreating the view does not stack duplicate providers.
        activityWeakReference.get().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first drops items left by other providers before this fragment's menu
                // is inflated.
                menu.clear();
                menuInflater.inflate(R.menu.menu_my_subjects, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false reports the item as not handled, leaving the selection to other
                // providers or the activity.
                return false;
            }
        }, getViewLifecycleOwner());

    }

    private void getSubjectsFromDb() {
        // ViewModelProvider(this) scopes the view model to this fragment. Observing with the view
        // lifecycle owner stops updates once the view is destroyed, and the callback runs on the
        // main thread for every emission, including the first.
        new ViewModelProvider(this).get(SubjectViewModel.class).getAllFavLive().observe(getViewLifecycleOwner(), subjects -> {
            subjectList = subjects;
            favSubjectAdapter.setSubjectList(subjects);
            favSubjectAdapter.notifyDataSetChanged();

            TextView textView = view.findViewById(R.id.textView1);
            // A null emission and an empty list both show the no-subjects message; any subjects
            // hide it.
            if (subjectList == null || subjectList.isEmpty()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.no_subjects_added));
            } else {
                textView.setVisibility(View.GONE);
            }
        });
    }

    private void initializeRecyclerView() {
        RecyclerView recyclerView = view.findViewById(R.id.subjects_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(activityWeakReference.get(),
                DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(activityWeakReference.get()));
        favSubjectAdapter = new SubjectAdapter(activityWeakReference.get(), subjectList);
        recyclerView.setAdapter(favSubjectAdapter);
    }
}
