/*
 * Shows a list of other apps read from the suggested-apps Firestore collection, filtered to the
 * Android platform and sorted by app name. onCreate sets up the RecyclerView and adapter first,
 * then starts the query. On success the documents are mapped to SuggestedApp objects on a
 * background executor, and the finished list is posted to the main thread, where it goes to the
 * adapter and the progress bar is hidden. On failure only the progress bar is hidden, leaving the
 * list empty.
 */
package com.ralbenia.unebpastpapers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenia.unebpastpapers.adapters.SuggestedAppAdapter;
import com.ralbenia.unebpastpapers.models.SuggestedApp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SuggestedAppsActivity extends AppCompatActivity {
    String TAG = "SuggestedAppsActivity";
    //suggested app recycler view
    private final List<SuggestedApp> suggestedAppList = new ArrayList<>();
    private SuggestedAppAdapter suggestedAppAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_apps);

        //initialize RecyclerView
        initializeRecyclerView();
        // Runs after initializeRecyclerView because the success callback uses the adapter that
        // method creates.
        getSuggestedApps();
    }

    private void getSuggestedApps() {
        // A new single-thread executor is made on every call; the success listener builds the list
        // on it, off the main thread, and then shuts it down.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        //clear suggested app list
        suggestedAppList.clear();
        //initialize firebase instance
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("mSuggestedApps")
                .whereEqualTo("platform", "Android")
                .orderBy("appName")
                .get()
                .addOnSuccessListener(executor, documentSnapshots -> {
                    List<SuggestedApp> tempList = new ArrayList<>(documentSnapshots.size());
                    for (DocumentSnapshot document : documentSnapshots) {
                        // getString returns null for a field the document lacks, so a SuggestedApp
                        // may carry a null name, icon, URL or description.
                        String appName = document.getString("appName");
                        String appIcon = document.getString("appIcon");
                        String appIconURL = document.getString("appIconURL");
                        String appUrl = document.getString("appUrl");
                        String description = document.getString("description");

                        //create suggested app object
                        SuggestedApp suggestedApp = new SuggestedApp();
                        suggestedApp.setAppName(appName);
                        suggestedApp.setAppIcon(appIcon);
                        suggestedApp.setAppIconURL(appIconURL);
                        suggestedApp.setAppUrl(appUrl);
                        suggestedApp.setDescription(description);
                        tempList.add(suggestedApp);
                    }
                    //Update UI
                    new Handler(Looper.getMainLooper()).post(() -> {
                        suggestedAppAdapter.setSuggestedApps(tempList);
                        //remove ProgressBar
                        ProgressBar progressBar = findViewById(R.id.progressbar_id);
                        progressBar.setVisibility(View.GONE);
                    });
                    // This listener is the executor's only task, so its thread can end with it.
                    executor.shutdown();
                })
                .addOnFailureListener(e -> {
                    Log.w(TAG, "Error fetching suggested apps", e);
                    //Update UI on failure
                    new Handler(Looper.getMainLooper()).post(() -> {
                        ProgressBar progressBar = findViewById(R.id.progressbar_id);
                        progressBar.setVisibility(View.GONE);
                    });
                });
    }

    public void initializeRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_id);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        suggestedAppAdapter = new SuggestedAppAdapter(this, suggestedAppList);
        recyclerView.setAdapter(suggestedAppAdapter);
    }
}
