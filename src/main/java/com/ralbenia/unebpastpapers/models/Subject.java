/*
 * Holds one subject as a Room row and as a Parcelable, so it can be stored in the database and
 * written into a Parcel. The Parcel constructor and writeToParcel must agree field by field: four
 * strings, then the exam-paper map. Because the map is a TreeMap, its years are iterated in
 * ascending string order both when they are written and when the map is rebuilt.
 */
package com.ralbenia.unebpastpapers.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One subject of a grade. The id is the Firestore document id. examPapers maps a year string to
 * that year's papers and is stored as JSON through TreeMapTypeConverter.
 */
@Entity(tableName = "Subjects")
public class Subject implements Parcelable {

    @PrimaryKey
    @NonNull
    private String id;
    private String gradeSlug;
    private String subjectName;
    private String subjectSlug;
    /**
     * A TreeMap keeps years sorted as strings, so "2019" comes before "2020" both in memory and in
     * the Parcel.
     */
    private TreeMap<String, List<ExamPaper>> examPapers;

    // Empty constructor required by Room
    public Subject() {
    }

    public Subject(String id, String gradeSlug, String subjectName, String subjectSlug, TreeMap<String, List<ExamPaper>> examPapers) {
        this.id = id;
        this.gradeSlug = gradeSlug;
        this.subjectName = subjectName;
        this.subjectSlug = subjectSlug;
        this.examPapers = examPapers;
    }

    /**
     * Reads fields in the order writeToParcel writes them. The map comes as its size (-1 for
     * null) followed by each year and its list of papers, in key order.
     */
    protected Subject(Parcel in) {
        id = in.readString();
        gradeSlug = in.readString();
        subjectName = in.readString();
        subjectSlug = in.readString();
        int size = in.readInt();
        if (size >= 0) {
            examPapers = new TreeMap<>();
            for (int i = 0; i < size; i++) {
                String year = in.readString();
                // This pairs with writeTypedList in writeToParcel, and a null list written there
                // is read back as null.
                List<ExamPaper> papers = in.createTypedArrayList(ExamPaper.CREATOR);
                examPapers.put(year, papers);
            }
        } else {
            examPapers = null;
        }
    }

    /**
     * Android uses CREATOR to rebuild single Subjects and arrays of them from a Parcel.
     */
    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGradeSlug() {
        return gradeSlug;
    }

    public void setGradeSlug(String gradeSlug) {
        this.gradeSlug = gradeSlug;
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

    /**
     * Returns the live map, not a copy, so a caller's changes alter this subject.
     */
    public TreeMap<String, List<ExamPaper>> getExamPapers() {
        return examPapers;
    }

    public void setExamPapers(TreeMap<String, List<ExamPaper>> examPapers) {
        this.examPapers = examPapers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(gradeSlug);
        dest.writeString(subjectName);
        dest.writeString(subjectSlug);
        // The -1 marker lets the reader restore null, while an empty map writes 0 and is rebuilt
        // as an empty TreeMap.
        if (examPapers == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(examPapers.size());
            for (Map.Entry<String, List<ExamPaper>> entry : examPapers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeTypedList(entry.getValue());
            }
        }
    }
}
