package com.ralbenia.unebpastpapers.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.Exclude;

/**
 * One PDF of an exam paper: exam material, answers or detailed answers. The slug identifies the
 * document everywhere: its downloaded state is stored under the slug, and its file name, both on
 * the server and in the app's files directory, is the slug plus ".pdf".
 */
public class Document implements Parcelable {

    private String documentType;
    private String documentSlug;

    // Empty constructor for Gson
    public Document() {
    }

    public Document(String documentType, String documentSlug) {
        this.documentType = documentType;
        this.documentSlug = documentSlug;
    }

    protected Document(Parcel in) {
        documentType = in.readString();
        documentSlug = in.readString();
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentSlug() {
        return documentSlug;
    }

    /**
     * The name of this document's PDF, appended to a base URL to download it and resolved against
     * the app's files directory to store and open it. For example, slug "bio-2020-p1" gives
     * "bio-2020-p1.pdf". Kept out of Firestore because it is computed.
     */
    @Exclude
    public String getFileName() {
        return documentSlug + ".pdf";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(documentType);
        dest.writeString(documentSlug);
    }

    @Override
    public String toString() {
        return "Document{" +
                "documentType='" + documentType + '\'' +
                ", documentSlug='" + documentSlug + '\'' +
                '}';
    }
}
