/*
 * Declares storage operations for subjects: single and bulk insert, update, delete and clear, plus
 * all, favourite and grade-filtered lookups, either blocking or as LiveData.
 */
package com.ralbenia.unebpastpapers.models;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SubjectDao {

    void insert(Subject subject);

    void insertAll(List<Subject> subjects);

    void delete(Subject subject);

    void update(Subject subject);

    List<Subject> getAll();

    LiveData<List<Subject>> getAllLive();

    LiveData<List<Subject>> getAllFavLive();

    List<Subject> getByGrade(String forGrade);

    LiveData<List<Subject>> getByGradeLive(String forGrade);

    void deleteAll();
}
