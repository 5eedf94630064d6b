package com.ralbenia.unebpastpapers.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.repository.SubjectRepository;

import java.util.List;

public class SubjectViewModel extends AndroidViewModel {

    private final SubjectRepository subjectRepository;
    private LiveData<List<Subject>> favSubjectListLive;

    public SubjectViewModel(@NonNull Application application) {
        super(application);
        subjectRepository = new SubjectRepository(application.getApplicationContext());
    }

    /**
     * The cached subjects that are bookmarked, by name. Emits again when either the subjects or
     * the bookmarks change.
     */
    public LiveData<List<Subject>> getAllFavLive() {
        favSubjectListLive = subjectRepository.getAllFavLive();
        return favSubjectListLive;
    }

}
