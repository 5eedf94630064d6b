/*
 * Lists the kinds of document attached to an exam paper.
 */
package com.ralbenia.unebpastpapers.models;

public enum DocumentType {
    EXAM_PAPER,
    ANSWERS,
    DETAILED_ANSWERS

}
