/*
 * Displays one locally stored PDF document in a vertically scrolling viewer, and lets a tap switch
 * the hosting ViewExamActivity in and out of full screen. The document comes only from the
 * one-argument constructor. onCreate captures the activity, and onCreateView inflates the layout
 * and loads the file from the app's private files directory. A fragment built any other way has no
 * document and shows the empty layout.
 */
package com.ralbenia.unebpastpapers.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.ralbenia.unebpastpapers.R;
import com.ralbenia.unebpastpapers.ViewExamActivity;
import com.ralbenia.unebpastpapers.models.Document;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * A simple {@link Fragment} subclass.
 * Callers create it with {@link #DocumentFragment(Document)} for the document it shows.
 */
public class DocumentFragment extends Fragment {
    
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;

    /**
     * Kept so openPdf can find the viewer after onCreateView has assigned it.
     */
    private View view;

    /**
     * Tracks the last requested full-screen state; it starts false, so the first tap enters full
     * screen and the next one exits.
     */
    boolean isFullScreen = false;
    private Document document;
    private WeakReference<FragmentActivity> activityWeakReference;
    
    public DocumentFragment() {
        // Required empty public constructor

    }

    /**
     * The document is held only in a field, not in the arguments bundle, so it is not restored
     * when the system recreates the fragment through the empty constructor.
     */
    public DocumentFragment(Document document) {
        this.document = document;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DocumentFragment.
     */
    public static DocumentFragment newInstance(String param1, String param2) {
        // Instances from this factory leave document null, so their view shows no PDF.
        DocumentFragment fragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Captured here rather than in onCreateView because openPdf, which onCreateView calls,
        // needs it already set.
        activityWeakReference = new WeakReference<>(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_document, container, false);

        if (document != null)
            openPdf(document.getFileName());
        
        return view;
    }

    private void openPdf(String fileName) {
        // If the activity has been collected, nothing is loaded and the view stays empty.
        FragmentActivity activity = activityWeakReference.get();
        if (activity != null) {
            try {
                // Get the PDF file from the internal storage
                File myFile = activity.getFileStreamPath(fileName);

                // getFileStreamPath resolves the name against the app's private files directory
                // without checking that the file exists.
                Log.e("file", "file: " + myFile.getAbsolutePath());

                // Set up the PDF viewer
                PDFView pdfView = view.findViewById(R.id.pdfView); 
                // Pages scroll vertically with anti-aliasing and a small gap between them, and
                // each tap flips full screen.
                pdfView.fromFile(myFile)
                        .enableSwipe(true) 
                        .swipeHorizontal(false) 
                        .enableAntialiasing(true) 
                        .spacing(2) 
                        .onTap(new OnTapListener() {
                            @Override
                            public boolean onTap(MotionEvent e) {
                                if (isFullScreen) {
                                    isFullScreen = false;
                                    ((ViewExamActivity) activity).exitFullScreen();
                                } else {
                                    isFullScreen = true;
                                    ((ViewExamActivity) activity).enterFullScreen();
                                }
                                // Returning false leaves the tap unconsumed, so the viewer's own
                                // tap handling still runs.
                                return false;
                            }
                        })
                        .load();

            } catch (Exception e) {
                // Any failure while setting up the viewer is only printed, leaving an empty view.
                e.printStackTrace();
            }
        }
    }
    
    
}
