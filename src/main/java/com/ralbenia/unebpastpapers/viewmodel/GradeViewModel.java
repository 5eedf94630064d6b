/*
 * Lets the UI read and change stored grades by passing each insert, update, delete and query
 * straight to one repository, which lives as long as this lifecycle-aware view model.
 */
package com.ralbenia.unebpastpapers.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ralbenia.unebpastpapers.models.Grade;
import com.ralbenia.unebpastpapers.repository.GradeRepository;

import java.util.List;

public class GradeViewModel extends AndroidViewModel {

    private final GradeRepository gradeRepository;
    private LiveData<List<Grade>> gradeListLive;

    public GradeViewModel(@NonNull Application application) {
        super(application);
        // The application context is used rather than an Activity, so the repository never holds
        // on to a destroyed screen.
        gradeRepository = new GradeRepository(application.getApplicationContext());
    }

    public void insert(Grade grade) {
        gradeRepository.insert(grade);
    }

    public void update(Grade grade) {
        gradeRepository.update(grade);
    }

    public void delete(Grade grade) {
        gradeRepository.delete(grade);
    }

    public void deleteAllGrades() {
        gradeRepository.deleteAll();
    }

    public LiveData<List<Grade>> getAllLive() {
        // Each call asks the repository again and replaces the stored field, so separate calls may
        // return different LiveData objects.
        gradeListLive = gradeRepository.getAllLive();
        return gradeListLive;
    }

}
