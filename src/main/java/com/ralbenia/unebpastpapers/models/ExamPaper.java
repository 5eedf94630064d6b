/*
 * Model of one exam paper: an id, grade and subject slugs, a year, a name and slug, plus three
 * document lists for exam materials, answers and detailed answers. It is Parcelable so the
 * fragments can pass it through argument bundles, and writeToParcel and the Parcel constructor
 * must handle the fields in the same order. The no-argument constructor and setters serve
 * Firestore's object mapping, which is why the derived getExamMaterialsAndAnswers carries
 * @Exclude, keeping it from being mapped as a field.
 */
package com.ralbenia.unebpastpapers.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;
import java.util.List;

public class ExamPaper implements Parcelable {

    private int id;
    private String gradeSlug;
    private String subjectSlug;
    private String examYear;
    private String examPaperName;
    private String examPaperSlug;
    private List<Document> examMaterials;
    private List<Document> answers;
    private List<Document> detailedAnswers;

    //Empty constructor
    public ExamPaper(){}

    /**
     * id is not a parameter and stays 0 until setId is called.
     */
    public ExamPaper(String gradeSlug, String subjectSlug, String examYear, String examPaperName, String examPaperSlug, List<Document> examMaterials, List<Document> answers, List<Document> detailedAnswers) {
        this.gradeSlug = gradeSlug;
        this.subjectSlug = subjectSlug;
        this.examYear = examYear;
        this.examPaperName = examPaperName;
        this.examPaperSlug = examPaperSlug;
        this.examMaterials = examMaterials;
        this.answers = answers;
        this.detailedAnswers = detailedAnswers;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the int, five strings, then three typed
     * lists. A list written as null comes back as null, and an empty list comes back empty, so
     * callers still need both the null and the empty checks.
     */
    protected ExamPaper(Parcel in) {
        id = in.readInt();
        gradeSlug = in.readString();
        subjectSlug = in.readString();
        examYear = in.readString();
        examPaperName = in.readString();
        examPaperSlug = in.readString();
        examMaterials = in.createTypedArrayList(Document.CREATOR);
        answers = in.createTypedArrayList(Document.CREATOR);
        detailedAnswers = in.createTypedArrayList(Document.CREATOR);
    }
    
    
    /**
     * Required by Parcelable; Bundle.getParcelable uses it to rebuild the paper in the fragments'
     * onCreate.
     */
    public static final Creator<ExamPaper> CREATOR = new Creator<ExamPaper>() {
        @Override
        public ExamPaper createFromParcel(Parcel in) {
            return new ExamPaper(in);
        }

        @Override
        public ExamPaper[] newArray(int size) {
            return new ExamPaper[size];
        }
    };


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public String getGradeSlug() {
        return gradeSlug;
    }

    public void setGradeSlug(String gradeSlug) {
        this.gradeSlug = gradeSlug;
    }

    public String getSubjectSlug() {
        return subjectSlug;
    }

    public void setSubjectSlug(String subjectSlug) {
        this.subjectSlug = subjectSlug;
    }

    public String getExamYear() {
        return examYear;
    }

    public void setExamYear(String examYear) {
        this.examYear = examYear;
    }

    public String getExamPaperName() {
        return examPaperName;
    }

    public void setExamPaperName(String examPaperName) {
        this.examPaperName = examPaperName;
    }

    public List<Document> getExamMaterials() {
        return examMaterials;
    }

    public String getExamPaperSlug() { return examPaperSlug; }

    public void setExamPaperSlug(String examPaperSlug) { this.examPaperSlug = examPaperSlug; }

    public void setExamMaterials(List<Document> examMaterials) {
        this.examMaterials = examMaterials;
    }

    public List<Document> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Document> answers) {
        this.answers = answers;
    }

    public List<Document> getDetailedAnswers() {
        return detailedAnswers;
    }

    public void setDetailedAnswers(List<Document> detailedAnswers) {
        this.detailedAnswers = detailedAnswers;
    }

    /**
     * Always returns a new, non-null list with materials first, then answers; detailed answers are
     * never included. For example, materials [A] with null answers gives [A].
     */
    @Exclude
    public List<Document> getExamMaterialsAndAnswers() {
        List<Document> documents = new ArrayList<>();
        if (examMaterials != null) documents.addAll(examMaterials);
        if (answers != null) documents.addAll(answers);
        return documents;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Field order here is the contract the Parcel constructor relies on; adding a field means
        // changing both methods in the same position.
        dest.writeInt(id);
        dest.writeString(gradeSlug);
        dest.writeString(subjectSlug);
        dest.writeString(examYear);
        dest.writeString(examPaperName);
        dest.writeString(examPaperSlug);
        dest.writeTypedList(examMaterials);
        dest.writeTypedList(answers);
        dest.writeTypedList(detailedAnswers);
    }

    @Override
    public String toString() {
        return "ExamPaper{" +
                "id=" + id +
                ", gradeSlug='" + gradeSlug + '\'' +
                ", subjectSlug='" + subjectSlug + '\'' +
                ", examYear='" + examYear + '\'' +
                ", examPaperName='" + examPaperName + '\'' +
                ", examPaperSlug='" + examPaperSlug + '\'' +
                ", examMaterials=" + examMaterials +
                ", answers=" + answers +
                ", detailedAnswers=" + detailedAnswers +
                '}';
    }
}
