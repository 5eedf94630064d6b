package com.ralbenia.unebpastpapers.models;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A subject the user bookmarked. Rows are looked up and removed by subject slug, which is unique
 * in the FavSubjects table; the id is assigned by the database.
 */
@Entity(tableName = "FavSubjects", indices = {@Index(value = {"subjectSlug"}, unique = true)})
public class FavSubject {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private String subjectName;
    private String subjectSlug;

    // Empty constructor required by Room
    public FavSubject() {
    }

    /**
     * Does not set id, which stays 0 so the database assigns one on insert.
     */
    public FavSubject(String subjectName, String subjectSlug) {
        this.subjectName = subjectName;
        this.subjectSlug = subjectSlug;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectSlug() {
        return subjectSlug;
    }

    public void setSubjectSlug(String subjectSlug) {
        this.subjectSlug = subjectSlug;
    }
}
