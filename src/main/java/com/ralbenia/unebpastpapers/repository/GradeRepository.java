/*
 * Wraps the grade data-access object from the shared app database so screens can write grades
 * without doing database work themselves. Every write, including bulk insert and clear, is wrapped
 * in a Runnable and queued on a four-thread pool, so it returns before the database has changed.
 * The two read methods call the data-access object directly.
 */
package com.ralbenia.unebpastpapers.repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.ralbenia.unebpastpapers.appdata.AppDatabase;
import com.ralbenia.unebpastpapers.models.Grade;
import com.ralbenia.unebpastpapers.models.GradeDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GradeRepository {
    private final GradeDao gradeDao;
    private final ExecutorService executorService;
    public GradeRepository(Context context) {
        this.gradeDao = AppDatabase.getInstance(context).gradeDao();
        this.executorService = Executors.newFixedThreadPool(4);
    }
    public void insert(Grade myGrade) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                gradeDao.insert(myGrade);
            }
        });
    }
    /**
     * The whole list goes to the data-access object in one task rather than one task per grade.
     */
    public void insertAll(List<Grade> gradeList) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                gradeDao.insertAll(gradeList);
            }
        });
    }
    public void update(Grade myGrade) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                gradeDao.update(myGrade);
            }
        });
    }
    public void delete(Grade myGrade) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                gradeDao.delete(myGrade);
            }
        });
    }
    public void deleteAll() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                gradeDao.deleteAll();
            }
        });
    }
    public LiveData<List<Grade>> getAllLive() {
        return gradeDao.getAllLive();
    }
    /**
     * Synchronous read on the calling thread; the LiveData from getAllLive is the non-blocking
     * alternative.
     */
    public List<Grade> getAll() {
        return gradeDao.getAll();
    }
    /**
     * After shutdown the executor rejects any further write call with a
     * RejectedExecutionException, so this belongs at the end of the repository's use.
     */
    public void shutdown() {
        executorService.shutdown();
    }
}
