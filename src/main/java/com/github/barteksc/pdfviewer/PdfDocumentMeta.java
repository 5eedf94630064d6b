/*
 * Supplies document metadata through eight string getters; it holds no fields and every getter
 * returns an empty string, so each call gives the same result.
 */
package com.github.barteksc.pdfviewer;

public class PdfDocumentMeta {

    public String getTitle() {
        return "";
    }
    public String getAuthor() {
        return "";
    }
    public String getSubject() {
        return "";
    }
    public String getKeywords() {
        return "";
    }
    public String getCreator() {
        return "";
    }
    public String getProducer() {
        return "";
    }
    public String getCreationDate() {
        return "";
    }
    public String getModDate() {
        return "";
    }
}
