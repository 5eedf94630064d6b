/*
 * Parcelable wrapper around a year string with value equality, so two instances holding the same
 * year are equal and share a hash code, for example inside sets or list lookups.
 */
package com.ralbenia.unebpastpapers.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamYear implements Parcelable {

    private String year;

    public ExamYear() {
    }

    public ExamYear(String year) {
        this.year = year;
    }

    protected ExamYear(Parcel in) {
        year = in.readString();
    }

    public static final Creator<ExamYear> CREATOR = new Creator<ExamYear>() {
        @Override
        public ExamYear createFromParcel(Parcel in) {
            return new ExamYear(in);
        }

        @Override
        public ExamYear[] newArray(int size) {
            return new ExamYear[size];
        }
    };

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(year);
    }

    @Override
    public String toString() {
        return "ExamYear{" +
                "year='" + year + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExamYear examYear = (ExamYear) o;

        // A null year equals only another null year; otherwise the strings are compared with
        // case-sensitive equality.
        if (this.year != null)
            return this.year.equals(examYear.year);
        else return (examYear.year == null);
    }

    @Override
    public int hashCode() {
        // Null maps to 0, which keeps this consistent with equals.
        return year != null ? year.hashCode() : 0;
    }

}
