package com.ralbenia.unebpastpapers.models;

/**
 * Another app listed on the "More Apps" screen, read from the Firestore "mSuggestedApps"
 * collection. Any field may be null when the document lacks it.
 */
public class SuggestedApp {

    private String appName;
    private String appIcon;
    private String appIconURL;
    private String appUrl;
    private String description;

    public SuggestedApp() {
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppIconURL() {
        return appIconURL;
    }

    public void setAppIconURL(String appIconURL) {
        this.appIconURL = appIconURL;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
