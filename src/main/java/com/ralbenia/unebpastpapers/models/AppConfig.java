/*
 * Room entity mapping rows of the app_config table: a minimum app version code, two base file
 * URLs, a Play Store URL and a privacy policy URL, keyed by an integer id. Room builds rows
 * through the no-argument constructor and the setters, while the five-argument constructor is for
 * creating a config in code and leaves id at its default of 0.
 */
package com.ralbenia.unebpastpapers.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "app_config")
public class AppConfig {

    @PrimaryKey
    private int id;

    /**
     * Column names differ from field names, so SQL queries must use the column names, such as
     * minimum_app_version_code.
     */
    @ColumnInfo(name = "minimum_app_version_code")
    private long minAppVersionCode;

    /**
     * The column spelling baseFileUrl1 differs in case from the field baseFileURL1; queries use
     * the column form.
     */
    @ColumnInfo(name = "baseFileUrl1")
    private String baseFileURL1;
    @ColumnInfo(name = "baseFileUrl2")
    private String baseFileURL2;

    @ColumnInfo(name = "play_store_app_url")
    private String playStoreAppURL;
    @ColumnInfo(name = "privacy_policy_url")
    private String privacyPolicyURL;

    // Default constructor required by Room
    public AppConfig() {
    }

    /**
     * id is not set here and stays 0.
     */
    public AppConfig(long minAppVersionCode, String baseFileURL1, String baseFileURL2, String playStoreAppURL, String privacyPolicyURL) {
        this.minAppVersionCode = minAppVersionCode;
        this.baseFileURL1 = baseFileURL1;
        this.baseFileURL2 = baseFileURL2;
        this.playStoreAppURL = playStoreAppURL;
        this.privacyPolicyURL = privacyPolicyURL;
    }

    // Getters and Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getMinAppVersionCode() {
        return minAppVersionCode;
    }

    public void setMinAppVersionCode(long minAppVersionCode) {
        this.minAppVersionCode = minAppVersionCode;
    }

    public String getBaseFileURL1() {
        return baseFileURL1;
    }

    public void setBaseFileURL1(String baseFileURL1) {
        this.baseFileURL1 = baseFileURL1;
    }

    public String getBaseFileURL2() {
        return baseFileURL2;
    }

    public void setBaseFileURL2(String baseFileURL2) {
        this.baseFileURL2 = baseFileURL2;
    }

    public String getPlayStoreAppURL() {
        return playStoreAppURL;
    }

    public void setPlayStoreAppURL(String playStoreAppURL) {
        this.playStoreAppURL = playStoreAppURL;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public void setPrivacyPolicyURL(String privacyPolicyURL) {
        this.privacyPolicyURL = privacyPolicyURL;
    }

    @Override
    public String toString() {
        // In the output, minAppVersionCode appears under the label latestVersionCode.
        return "AppConfig{" +
                "id=" + id +
                ", latestVersionCode=" + minAppVersionCode +
                ", baseFileURL1='" + baseFileURL1 + '\'' +
                ", baseFileURL2='" + baseFileURL2 + '\'' +
                ", playStoreAppURL='" + playStoreAppURL + '\'' +
                ", privacyPolicyURL='" + privacyPolicyURL + '\'' +
                '}';
    }
}
