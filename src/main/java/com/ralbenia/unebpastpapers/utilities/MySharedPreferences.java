/*
 * Persists small pieces of app state in four SharedPreferences files. "AppConfigPrefs" holds the
 * AppConfig, "BillingPrefs" the BillingState, "DocActionPrefs" a document-action counter, and
 * "MySharedPref" everything else. Config, billing state and counter pass through EncryptionUtil
 * before being stored. Each reader falls back to null, FREE or zero when a value is missing or
 * cannot be decrypted or parsed. Every write uses commit, which finishes before returning, except
 * the broken-link feedback time, which uses apply.
 */
package com.ralbenia.unebpastpapers.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralbenia.unebpastpapers.models.AppConfig;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.models.Document;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

/**
 * Utility class for managing shared preferences, for reading and writing data (some of it encrypted)
 * that will persist across app restarts
 */
public class MySharedPreferences {
    /**
     * Holds downloaded slugs, tutorial flags, the last broken-link feedback time and the
     * disclaimer flag.
     */
    private static final String PREFS_NAME = "MySharedPref"; // Default name for shared preferences across this app
    private static final String TAG = "MySharedPreferences"; // Default tag for logging
    private static final String KEY_DOC_ACTION_COUNT = "DocActionCount";
    /**
     * Being a static object, it serialises counter updates only among threads of this process.
     */
    private static final Object DOC_VIEW_LOCK = new Object();

    private MySharedPreferences() { }


    //Store encrypted app config json in its own shared preferences
    public static void saveAppConfig(Context context, AppConfig config) {
        // The config is turned into JSON with Gson and then encrypted. If encryption throws,
        // nothing is written, so the previously stored config stays in place.
        SharedPreferences prefs = getAppConfigPrefs(context);
        String configJson = new Gson().toJson(config);
        try {
            String encryptedJson = EncryptionUtil.encrypt(configJson);
            prefs.edit().putString("appConfig", encryptedJson).commit();
        } catch (Exception e) {
            Log.e(TAG, "Failed to encrypt AppConfig for storage", e);
        }
    }

    /**
     * Returns null in three cases: nothing saved yet, decryption failed, or Gson could not parse
     * the decrypted text. Callers must handle null.
     */
    public static AppConfig getAppConfig(Context context) {
        SharedPreferences prefs = getAppConfigPrefs(context);
        String jsonString = prefs.getString("appConfig", null);

        if (jsonString == null) {
            return null;
        }

        String decryptedJson;
        try {
            decryptedJson = EncryptionUtil.decrypt(jsonString);
        } catch (Exception e) {
            Log.e(TAG, "Failed to decrypt AppConfig from storage", e);
            return null;
        }

        try {
            return new Gson().fromJson(decryptedJson, AppConfig.class);
        } catch (Exception exception) {
            return null;
        }
    }

    private static SharedPreferences getAppConfigPrefs(Context mContext) {
        return mContext.getSharedPreferences("AppConfigPrefs", Context.MODE_PRIVATE);
    }


    public static void saveBillingState(Context context, BillingState state) {
        SharedPreferences prefs = getBillingPrefs(context);
        // A null state throws NullPointerException here, before anything is written, because the
        // stored form is the enum constant's name.
        String stateString = state.name();
        try {
            String encryptedState = EncryptionUtil.encrypt(stateString);
            prefs.edit().putString("billingState", encryptedState).commit();
        } catch (Exception e) {
            Log.e(TAG, "Failed to encrypt BillingState for storage", e);
        }
    }

    /**
     * Falls back to FREE when no value is stored, when decryption fails, or when the decrypted
     * name matches no current BillingState constant.
     */
    public static BillingState getBillingState(Context context) {
        SharedPreferences prefs = getBillingPrefs(context);
        String encryptedState = prefs.getString("billingState", null);
        if (encryptedState == null) {
            return BillingState.FREE;
        }

        String stateString;
        try {
            stateString = EncryptionUtil.decrypt(encryptedState);
        } catch (Exception e) {
            Log.e(TAG, "Failed to decrypt BillingState from storage", e);
            return BillingState.FREE;
        }

        try {
            return BillingState.valueOf(stateString);
        } catch (IllegalArgumentException e) {
            return BillingState.FREE;
        }
    }

    private static SharedPreferences getBillingPrefs(Context context) {
        return context.getSharedPreferences("BillingPrefs", Context.MODE_PRIVATE);
    }

    // DOWNLOADED FILES
    public static void saveDownloadedFile(Context context, Document document) {
        // Downloads are tracked by document slug, so two Document objects with the same slug count
        // as one download.
        String documentId = document.getDocumentSlug();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Android forbids modifying the set returned by getStringSet, so it is copied into a new
        // HashSet before being changed and written back. Adding a slug that is already present
        // leaves the set unchanged.
        Set<String> downloadedFiles = new HashSet<>(prefs.getStringSet("downloadedFiles", new HashSet<>()));
        downloadedFiles.add(documentId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("downloadedFiles", downloadedFiles);
        editor.commit();
    }

    public static void removeDownloadedFile(Context context, Document document){
        String documentId = document.getDocumentSlug();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> downloadedFiles = new HashSet<>(prefs.getStringSet("downloadedFiles", new HashSet<>()));
        // Removing a slug that is not in the set changes nothing, but the set is still committed.
        downloadedFiles.remove(documentId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("downloadedFiles", downloadedFiles);
        editor.commit();
    }

    public static boolean isFileDownloaded(Context context, Document document) {
        String documentId = document.getDocumentSlug();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only read here, so the returned set is used without copying.
        Set<String> downloadedFiles = prefs.getStringSet("downloadedFiles", new HashSet<>());
        return downloadedFiles.contains(documentId);
    }

    public static Set<String> getDownloadedFiles(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The set comes straight from SharedPreferences, so callers must not modify it.
        return prefs.getStringSet("downloadedFiles", new HashSet<>());
    }

    // TUTORIALS
    public static Boolean isFullScreenTutorialShown(Context context){
        // Returns false only on the first call, and records the tutorial as shown at the same
        // moment. For example, the first call returns false and every later call returns true.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isFullScreenTutorialShown", false)) {
            prefs.edit().putBoolean("isFullScreenTutorialShown", true).commit();
            return false;
        }
        return true;
    }

    public static Boolean isSwipeToDeleteTutorialShown(Context context){
        // Same first-call-false behaviour, tracked under its own key.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isSwipeToDeleteTutorialShown", false)) {
            prefs.edit().putBoolean("isSwipeToDeleteTutorialShown", true).commit();
            return false;
        }
        return true;
    }

    // BROKEN LINK FEEDBACK
    public static void saveLastBrokenLinkFeedbackTime(Context context, long timestamp) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastBrokenLinkFeedbackTime", timestamp);
        // Unlike the other writes here, apply returns before the value reaches disk.
        editor.apply();
    }

    public static long getLastBrokenLinkFeedbackTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 if no feedback time was ever saved.
        return sharedPreferences.getLong("lastBrokenLinkFeedbackTime", 0);
    }

    // DISCLAIMER
    public static boolean isDisclaimerAccepted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Stays false until setDisclaimerAccepted runs; nothing in this class sets it back to
        // false.
        return prefs.getBoolean("disclaimerAccepted", false);
    }

    public static void setDisclaimerAccepted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("disclaimerAccepted", true).commit();
    }

    // AD INTERSTITIAL LOGIC
    // Increments the stored doc action count; returns true once it exceeds 5
    public static boolean incrementActionCountAndShouldAttemptInterstitial(Context context) {
        //Ensure this operation is atomic across this app
        synchronized (DOC_VIEW_LOCK) {
            SharedPreferences prefs = getDocActionPrefs(context);
            // The count is stored as an encrypted decimal string; a missing key leaves the count
            // at 0.
            String encryptedStr = prefs.getString(KEY_DOC_ACTION_COUNT, null);

            int count = 0;
            if (encryptedStr != null) {
                try {
                    String decryptedStr = EncryptionUtil.decrypt(encryptedStr);
                    count = Integer.parseInt(decryptedStr);
                } catch (Exception e) {
                    //Reset to zero
                    Log.e(TAG, "Failed to decrypt/parse DocActionCount; resetting to 0", e);
                    count = 0;
                }
            }

            count++;
            // Starting from zero, calls one to five return false and the sixth returns true. The
            // count keeps rising, so every later call also returns true until resetActionCount
            // runs.
            boolean shouldAttempt = count > 5;

            try {
                String encryptedCount = EncryptionUtil.encrypt(Integer.toString(count));
                prefs.edit().putString(KEY_DOC_ACTION_COUNT, encryptedCount).commit();
            } catch (Exception e) {
                // If encryption fails, the new count is not stored, so the next call reads the old
                // value again and the count does not advance.
                Log.e(TAG, "Failed to encrypt DocActionCount for storage", e);
            }

            return shouldAttempt;
        }
    }

    public static void resetActionCount(Context context) {
        // Holds the same lock as the increment, so a reset cannot land between another thread's
        // read and write. It writes an encrypted "0" rather than removing the key.
        synchronized (DOC_VIEW_LOCK) {
            SharedPreferences prefs = getDocActionPrefs(context);
            try {
                String encryptedZero = EncryptionUtil.encrypt("0");
                prefs.edit().putString(KEY_DOC_ACTION_COUNT, encryptedZero).commit();
            } catch (Exception e) {
                Log.e(TAG, "Failed to encrypt DocActionCount reset", e);
            }
        }
    }

    private static SharedPreferences getDocActionPrefs(Context context) {
        return context.getSharedPreferences("DocActionPrefs", Context.MODE_PRIVATE);
    }
}
