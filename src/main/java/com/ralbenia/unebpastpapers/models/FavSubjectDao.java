/*
 * Room data-access interface for the favorite_item table, with lookups and deletes keyed by
 * subjectSlug. getAllLive returns LiveData that Room refreshes when the table changes, while
 * getAll returns a one-time snapshot.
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
public interface FavSubjectDao {
    /**
     * A row that conflicts on a key is replaced rather than causing an error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FavSubject fav);

    @Delete
    void delete(FavSubject fav);

    /**
     * Removes every row with that slug; nothing happens if none match.
     */
    @Query("DELETE FROM favorite_item WHERE subjectSlug = :subjectSlug")
    void delete(String subjectSlug);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(FavSubject fav);

    /**
     * Returns null when no row has that slug.
     */
    @Query("SELECT * FROM favorite_item WHERE subjectSlug = :subjectSlug LIMIT 1")
    FavSubject get(String subjectSlug);

    @Query("SELECT * FROM favorite_item")
    List<FavSubject> getAll();

    @Query("SELECT * FROM favorite_item")
    LiveData<List<FavSubject>> getAllLive();

    @Query("DELETE FROM favorite_item")
    void deleteAll();
}
