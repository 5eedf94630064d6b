package com.ralbenia.unebpastpapers.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One grade of the Grades table. The id comes from Firestore's gradeId and sets the display
 * order; the slug links the grade to its subjects.
 */
@Entity(tableName = "Grades")
public class Grade implements Parcelable {

    @PrimaryKey
    private int id;
    private String gradeName;
    private String gradeSlug;

    // Empty constructor required by Room
    public Grade() {
    }

    public Grade(int id, String gradeName, String gradeSlug) {
        this.id = id;
        this.gradeName = gradeName;
        this.gradeSlug = gradeSlug;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Grade(Parcel in) {
        id = in.readInt();
        gradeName = in.readString();
        gradeSlug = in.readString();
    }

    public static final Creator<Grade> CREATOR = new Creator<Grade>() {
        @Override
        public Grade createFromParcel(Parcel in) {
            return new Grade(in);
        }

        @Override
        public Grade[] newArray(int size) {
            return new Grade[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGradeSlug() {
        return gradeSlug;
    }

    public void setGradeSlug(String gradeSlug) {
        this.gradeSlug = gradeSlug;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(gradeName);
        dest.writeString(gradeSlug);
    }
}
