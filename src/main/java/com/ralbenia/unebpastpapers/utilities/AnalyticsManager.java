/*
 * Sends a custom analytics event when a subject is opened, through a single process-wide Firebase
 * Analytics client created on first use.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsManager {
    // Keep all custom identifiers in one place for easier maintenance
    public static final String EVENT_SUBJECT_ACCESSED         = "subject_accessed";
    public static final String PARAM_SUBJECT_NAME             = "subject_name";
    private static AnalyticsManager instance;
    private final FirebaseAnalytics firebaseAnalytics;
    private final Context appContext;
    private AnalyticsManager(Context context) {
        // Always keep an application-level context to avoid leaking short-lived activities
        this.appContext = context.getApplicationContext();
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
    }
    /**
     * Synchronized so that two threads calling first at the same moment cannot build two
     * instances. The context passed on that first call is the only one used, and later ones are
     * ignored.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }
    public void logSubjectAccessed(String subjectName) {
        // Null or empty names are dropped silently, so no event is ever sent without a subject
        // name.
        if (subjectName == null || subjectName.isEmpty()) return;

        Bundle eventBundle = new Bundle();
        eventBundle.putString(PARAM_SUBJECT_NAME, subjectName);
        firebaseAnalytics.logEvent(EVENT_SUBJECT_ACCESSED, eventBundle);
    }
}
