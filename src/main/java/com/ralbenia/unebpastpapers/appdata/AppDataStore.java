/*
 * Holds the app's configuration in one shared instance: switches for ads, billing and suggested
 * apps, ad unit identifiers in a test set and a release set, store and policy links, billing
 * product and base-plan identifiers, a contact address and three blocks of HTML text. The
 * constructor is private, so callers reach the object only through getInstance, and a setter call
 * changes the value that every other holder of the instance reads afterwards. Nothing here saves a
 * value, so each new process starts again from the field initialisers.
 */
package com.ralbenia.unebpastpapers.appdata;

public class AppDataStore {
    //Singleton
    private static AppDataStore _selfInstance = null;

    /**
     * Starts true, so isAdsEnabled reports ads as on until setAdsEnabled(false) is called in this
     * process.
     */
    private boolean adsEnabled = true;

    /**
     * Starts false, the opposite default to the two flags around it, so isBillingEnabled stays
     * false until a caller turns it on.
     */
    private boolean billingEnabled = false;
    /**
     * Starts true, like adsEnabled, and only setSuggestedAppsEnabled changes it.
     */
    private boolean suggestedAppsEnabled = true;
    /*-----------------*/
    //Test AdUnitIds
    /*-----------------*/
    //Banner
    private String testBanner = "ca-app-pub-3940256099942544/9214589741";
    //Interstitial
    private String testInterstitial = "ca-app-pub-3940256099942544/1033173712";
    //Native
    private String testNative = "ca-app-pub-3940256099942544/2247696110";
    //Rewarded
    private String testRewarded = "ca-app-pub-3940256099942544/5224354917";

    /*---------------------------*/
    // UNEB PAST PAPERS Ad Units
    /*---------------------------*/
    //Banner
    private String banner1 = "YOUR_BANNER_AD_UNIT_ID_1";
    /**
     * The release set keeps two units for each format except native, which has three slots below.
     */
    private String banner2 = "YOUR_BANNER_AD_UNIT_ID_2";
    //Interstitial
    private String interstitial1 = "YOUR_INTERSTITIAL_AD_UNIT_ID_1";
    private String interstitial2 = "YOUR_INTERSTITIAL_AD_UNIT_ID_2";
    //Native
    private String nativeAdv1 = "YOUR_NATIVE_AD_UNIT_ID";
    /**
     * nativeAdv1, nativeAdv2 and nativeAdv3 start with the same string, so the three slots differ
     * only after their setters are called.
     */
    private String nativeAdv2 = "YOUR_NATIVE_AD_UNIT_ID";
    private String nativeAdv3 = "YOUR_NATIVE_AD_UNIT_ID";
    //Rewarded
    private String rewarded1 = "YOUR_REWARDED_AD_UNIT_ID_1";
    private String rewarded2 = "YOUR_REWARDED_AD_UNIT_ID_2";

    /*----------------*/
    // App Info
    /*----------------*/
    private String privacyPolicyURL = "https://privacy-policy.example/";
    private String playStoreAppURL = "https://play.google.com/store/apps/details?id=com.ralbenia.unebpastpapers";
    private String playStoreDevURL = "https://play.google.com/store/apps/developer?id=SampleDeveloper";
    /**
     * A single product identifier, kept apart from subscriptionProductId, which is the one the two
     * base plans below belong to.
     */
    private String premiumProductId = "com.ralbenia.unebpastpapers.premium1";
    private String subscriptionProductId = "com.ralbenia.unebpastpapers.premium_sub";
    /**
     * Base plan names are plain strings returned unchanged by their getters; they pair with
     * subscriptionProductId rather than with premiumProductId.
     */
    private String subscriptionBasePlan1 = "monthly-plan";
    private String subscriptionBasePlan2 = "annual-plan";
    private String developerEmail = "developer@mail.example";
    /**
     * This is HTML, not plain text: each paragraph sits in <p> tags and paragraphs are split by
     * \n, so a view that shows raw text would print the tags.
     */
    private String appDescription = "<p>Accessing past exam papers has never been this convenient, efficient, and free!"
            + " Everything you need, right at your fingertips on your smartphone or tablet."
            + " Prepare to enhance your grades!</p>\n<p>Say goodbye to the time-consuming task"
            + " of searching for past exam papers.</p>\n"
            + "<p>This app, designed with an ad-supported structure,"
            + " is offered entirely free of charge and is intended for immediate use.</p>";

    /**
     * Also HTML, and its last paragraph holds an <a> element, so it has the same display needs as
     * appDescription plus a link.
     */
    private String appDisclaimer = "<p>This app is an independent product and is not officially"
            + " associated with the Uganda National Examinations Board (UNEB) or its brand."
            + " Please note that any issues that may arise from using the app are the sole"
            + " responsibility of the user, as the brand is not liable for any potential"
            + " effects of its use.</p>\n"
            + "<p>The app developers ensure content accuracy but do not claim ownership of the"
            + " exam papers or materials. These are provided under fair use for educational"
            + " purposes and should not replace original sources.</p>\n"
            + "<p>By using this app, you acknowledge and agree to this disclaimer.</p><p><strong>Source of Government Information:</strong> <a href=\"https://uneb.ac.ug\">https://uneb.ac.ug</a></p>";

    /**
     * An HTML unordered list with one <li> per help point and a <p> inside each item; the \n and
     * the indentation are only whitespace inside the markup.
     */
    private String helpHTML = "<ul>\n    <li><p>The app requires internet connectivity to fetch past exam papers and app data.</p></li>\n    <li><p>All accessed data is automatically cached for offline usage.</p></li>\n    <li><p>The screen stays active while viewing a document.</p></li>\n    <li><p>To maintain a smaller app size and allow user-specific data downloads, past exam papers aren't preloaded.</p></li>\n    <li><p>For any connectivity issues, updating the app to the latest version is recommended.</p></li>\n</ul>";

    /**
     * Private so that getInstance is the only way to obtain an object of this class.
     */
    private AppDataStore() {

    }

    /**
     * Builds the instance on the first call and returns that same object on every later call, so
     * values set through any setter are seen by all callers that fetch it afterwards.
     */
    public static AppDataStore getInstance() {
        if (AppDataStore._selfInstance == null) {
            AppDataStore._selfInstance = new AppDataStore();
        }
        return AppDataStore._selfInstance;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Changes only this in-memory flag; nothing in the class stores it, so a new process starts
     * with ads on again.
     */
    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public boolean isBillingEnabled() {
        return billingEnabled;
    }

    public void setBillingEnabled(boolean billingEnabled) {
        this.billingEnabled = billingEnabled;
    }

    public boolean isSuggestedAppsEnabled() {
        return suggestedAppsEnabled;
    }

    public void setSuggestedAppsEnabled(boolean suggestedAppsEnabled) {
        this.suggestedAppsEnabled = suggestedAppsEnabled;
    }

    /**
     * Every accessor from here to the end of the class follows one pattern: the getter returns one
     * field and the setter overwrites it with no check, so null or an empty string is stored
     * exactly as given.
     */
    public String getTestBanner() {
        return testBanner;
    }

    public void setTestBanner(String testBanner) {
        this.testBanner = testBanner;
    }

    public String getTestInterstitial() {
        return testInterstitial;
    }

    public void setTestInterstitial(String testInterstitial) {
        this.testInterstitial = testInterstitial;
    }

    public String getTestNative() {
        return testNative;
    }

    public void setTestNative(String testNative) {
        this.testNative = testNative;
    }

    public String getTestRewarded() {
        return testRewarded;
    }

    public void setTestRewarded(String testRewarded) {
        this.testRewarded = testRewarded;
    }

    public String getBanner1() {
        return banner1;
    }

    public void setBanner1(String banner1) {
        this.banner1 = banner1;
    }

    public String getBanner2() {
        return banner2;
    }

    public void setBanner2(String banner2) {
        this.banner2 = banner2;
    }

    public String getInterstitial1() {
        return interstitial1;
    }

    public void setInterstitial1(String interstitial1) {
        this.interstitial1 = interstitial1;
    }

    public String getInterstitial2() {
        return interstitial2;
    }

    public void setInterstitial2(String interstitial2) {
        this.interstitial2 = interstitial2;
    }

    public String getNativeAdv1() {
        return nativeAdv1;
    }

    public void setNativeAdv1(String nativeAdv1) {
        this.nativeAdv1 = nativeAdv1;
    }

    public String getNativeAdv2() {
        return nativeAdv2;
    }

    public void setNativeAdv2(String nativeAdv2) {
        this.nativeAdv2 = nativeAdv2;
    }

    /**
     * The third native slot is read like the other two; it holds its own field, so changing it
     * leaves nativeAdv1 and nativeAdv2 as they were.
     */
    public String getNativeAdv3() {
        return nativeAdv3;
    }

    public void setNativeAdv3(String nativeAdv3) {
        this.nativeAdv3 = nativeAdv3;
    }

    public String getRewarded1() {
        return rewarded1;
    }

    public void setRewarded1(String rewarded1) {
        this.rewarded1 = rewarded1;
    }

    public String getRewarded2() {
        return rewarded2;
    }

    public void setRewarded2(String rewarded2) {
        this.rewarded2 = rewarded2;
    }

    /**
     * Link and identifier getters return the stored strings verbatim; nothing here checks that a
     * URL, address or product identifier is well formed.
     */
    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public void setPrivacyPolicyURL(String privacyPolicyURL) {
        this.privacyPolicyURL = privacyPolicyURL;
    }

    public String getPlayStoreAppURL() {
        return playStoreAppURL;
    }

    public void setPlayStoreAppURL(String playStoreAppURL) {
        this.playStoreAppURL = playStoreAppURL;
    }

    public String getPlayStoreDevURL() {
        return playStoreDevURL;
    }

    public void setPlayStoreDevURL(String playStoreDevURL) {
        this.playStoreDevURL = playStoreDevURL;
    }

    public String getPremiumProductId() {
        return premiumProductId;
    }

    public void setPremiumProductId(String premiumProductId) {
        this.premiumProductId = premiumProductId;
    }

    public String getSubscriptionProductId() {
        return subscriptionProductId;
    }

    public void setSubscriptionProductId(String subscriptionProductId) {
        this.subscriptionProductId = subscriptionProductId;
    }

    public String getSubscriptionBasePlan1() {
        return subscriptionBasePlan1;
    }

    public void setSubscriptionBasePlan1(String subscriptionBasePlan1) {
        this.subscriptionBasePlan1 = subscriptionBasePlan1;
    }

    public String getSubscriptionBasePlan2() {
        return subscriptionBasePlan2;
    }

    public void setSubscriptionBasePlan2(String subscriptionBasePlan2) {
        this.subscriptionBasePlan2 = subscriptionBasePlan2;
    }

    public String getDeveloperEmail() {
        return developerEmail;
    }

    public void setDeveloperEmail(String developerEmail) {
        this.developerEmail = developerEmail;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppDisclaimer() {
        return appDisclaimer;
    }

    public void setAppDisclaimer(String appDisclaimer) {
        this.appDisclaimer = appDisclaimer;
    }

    /**
     * Strings are immutable, so text a caller already took from getHelpHTML keeps its old content
     * after setHelpHTML replaces the field.
     */
    public String getHelpHTML() {
        return helpHTML;
    }

    public void setHelpHTML(String helpHTML) {
        this.helpHTML = helpHTML;
    }
}
