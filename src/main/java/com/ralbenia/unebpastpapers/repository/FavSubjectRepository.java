/*
 * Gives callers one object for reading and changing favourite-subject records held in the shared
 * app database. Each change is queued on a private thread pool and returns at once. Reads call the
 * data-access object directly on the calling thread, either as a one-off list or as LiveData.
 */
package com.ralbenia.unebpastpapers.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.FavSubject;
import com.ralbenia.unebpastpapers.models.FavSubjectDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FavSubjectRepository {
    private final FavSubjectDao favSubjectDao;
    private final ExecutorService executorService;
    public FavSubjectRepository(Context context) {
        this.favSubjectDao = AppDatabase.getInstance(context).favSubjectDao();
        // Up to four queued writes can run at the same time, so two changes submitted back to back
        // are not guaranteed to finish in the order they were submitted.
        this.executorService = Executors.newFixedThreadPool(4);
    }
    public void insert(FavSubject favSubject) {
        executorService.execute(() -> favSubjectDao.insert(favSubject));
    }
    public void update(FavSubject favSubject) {
        executorService.execute(() -> favSubjectDao.update(favSubject));
    }
    public void delete(FavSubject favSubject) {
        executorService.execute(() -> favSubjectDao.delete(favSubject));
    }
    public void deleteAllFavSubjects() {
        executorService.execute(favSubjectDao::deleteAll);
    }
    public LiveData<List<FavSubject>> getFavSubjectListLive() {
        return favSubjectDao.getAllLive();
    }
    /**
     * Runs the query on the caller's thread and blocks until it returns.
     */
    public List<FavSubject> getFavSubjectList() {
        return favSubjectDao.getAll();
    }
    public FavSubject getSubject(String subjectSlug) {
        return favSubjectDao.get(subjectSlug);
    }
    public void deleteSubject(String subjectSlug) {
        executorService.execute(() -> favSubjectDao.delete(subjectSlug));
    }
    public void shutdown() {
        executorService.shutdown();
    }
}
