package com.ralbenia.unebpastpapers.models;

/**
 * One feedback entry, written as a document to the Firestore "mFeedback" collection. Firestore
 * stores the values read through the getters, so each getter becomes one field.
 */
public class Feedback {

    private String category;
    private String message;
    private String date;
    private String appVersion;
    private String platform;

    /**
     * @param date       day-first text, such as "31-12-2024"
     * @param appVersion such as "Version 1.1.3"
     * @param platform   "Android " plus the OS release, such as "Android 14"
     */
    public Feedback(String category, String message, String date, String appVersion, String platform) {
        this.category = category;
        this.message = message;
        this.date = date;
        this.appVersion = appVersion;
        this.platform = platform;
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPlatform() {
        return platform;
    }
}
