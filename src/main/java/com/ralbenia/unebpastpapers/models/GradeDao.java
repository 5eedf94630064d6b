/*
 * Declares the Grades table operations that Room implements: replacing inserts of one grade or a
 * list, delete and update by primary key, full and live listings ordered by id, lookup by slug and
 * clearing the table.
 */
package com.ralbenia.unebpastpapers.models;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface GradeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Grade grade);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Grade> gradeList);

    @Delete
    void delete(Grade grade);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(Grade grade);

    @Query("SELECT * FROM Grades ORDER BY id")
    LiveData<List<Grade>> getAllLive();

    @Query("SELECT * FROM Grades ORDER BY id")
    List<Grade> getAll();

    @Query("SELECT * FROM Grades WHERE gradeSlug = :gradeSlug")
    Grade get(String gradeSlug);

    @Query("DELETE FROM Grades")
    void deleteAll();
}
