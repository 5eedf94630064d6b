/*
 * Exposes subject records from the shared app database, including queries filtered by a grade slug
 * and by favourite status. Inserts, bulk inserts, updates and deletes are queued as Runnables on a
 * four-thread pool and return immediately. The getters call the data-access object on the calling
 * thread and return either LiveData for observation or a plain list.
 */
package com.ralbenia.unebpastpapers.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.Subject;
import com.ralbenia.unebpastpapers.models.SubjectDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubjectRepository {
    private final SubjectDao subjectDao;
    private final ExecutorService executorService;
    private List<Subject> subjectList;
    private LiveData<List<Subject>> subjectListLive;
    public SubjectRepository(Context context) {
        this.subjectDao = AppDatabase.getInstance(context).subjectDao();
        // A fixed pool means writes queued together may run in parallel, so an insert followed by
        // a delete of the same subject has no guaranteed order.
        this.executorService = Executors.newFixedThreadPool(4);
    }
    public void insert(Subject mySubject) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                subjectDao.insert(mySubject);
            }
        });
    }
    /**
     * The parameter shadows the subjectList field, so the Runnable captures the argument, not the
     * stored list.
     */
    public void insertAll(List<Subject> subjectList) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                subjectDao.insertAll(subjectList);
            }
        });
    }
    public void update(Subject mySubject) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                subjectDao.update(mySubject);
            }
        });
    }
    public void delete(Subject mySubject) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                subjectDao.delete(mySubject);
            }
        });
    }
    public void deleteAll() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                subjectDao.deleteAll();
            }
        });
    }
    public LiveData<List<Subject>> getAllLive() {
        return subjectListLive = subjectDao.getAllLive();
    }
    public List<Subject> getAll() {
        return subjectList = subjectDao.getAll();
    }
    public LiveData<List<Subject>> getByGradeLive(String gradeSlug) {
        return subjectListLive = subjectDao.getByGradeLive(gradeSlug);
    }
    /**
     * Blocking query for one grade's subjects; the slug is passed unchanged to the data-access
     * object.
     */
    public List<Subject> getByGrade(String gradeSlug) {
        return subjectList = subjectDao.getByGrade(gradeSlug);
    }
    public LiveData<List<Subject>> getAllFavLive() {
        return subjectListLive = subjectDao.getAllFavLive();
    }
    public void shutdown() {
        executorService.shutdown();
    }
}
