/*
 * Builds the About screen. It shows the app name and version, adding a suffix when the stored
 * billing state is purchased, and renders two HTML blocks from AppDataStore in WebViews that do
 * not scroll. The disclaimer view is made inert, and a button opens the privacy policy URL from
 * the stored app config.
 */
package com.ralbenia.unebpastpapers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;
import com.ralbenia.unebpastpapers.models.AppConfig;
import com.ralbenia.unebpastpapers.models.BillingState;
import com.ralbenia.unebpastpapers.utilities.MySharedPreferences;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView versionTextView = findViewById(R.id.text1);

        // Only PURCHASED gets the three-part label of name, version and premium suffix; any other
        // state shows just name and version.
        if (MySharedPreferences.getBillingState(this) == BillingState.PURCHASED) {
            versionTextView.setText(String.format("%s %s %s", getString(R.string.app_name), BuildConfig.VERSION_NAME,
                    getString(R.string.premium_suffix)));
        } else {
            versionTextView.setText(String.format("%s %s", getString(R.string.app_name), BuildConfig.VERSION_NAME));
        }


        WebView descriptionWebView = findViewById(R.id.webView1);
        descriptionWebView.setVerticalScrollBarEnabled(false);
        descriptionWebView.setHorizontalScrollBarEnabled(false);
        descriptionWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Returning true for ACTION_MOVE consumes drag events, so the page cannot be scrolled by
        // touch, while down and up events still reach the WebView.
        descriptionWebView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        descriptionWebView.loadDataWithBaseURL(null,
                AppDataStore.getInstance().getAppDescription(),
                "text/html", "utf-8", null);


        WebView disclaimerWebView = findViewById(R.id.webView2);
        disclaimerWebView.setVerticalScrollBarEnabled(false);
        disclaimerWebView.setHorizontalScrollBarEnabled(false);
        disclaimerWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        disclaimerWebView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        // Returning true from shouldOverrideUrlLoading cancels every navigation, so a link in the
        // disclaimer never replaces its content.
        disclaimerWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        // The prepended style makes links look like plain blue text, and pointer-events none stops
        // taps from reaching them.
        disclaimerWebView.loadDataWithBaseURL(null,
                "<style>a { color: #0000EE; text-decoration: none; pointer-events: none; }</style>" +
                        AppDataStore.getInstance().getAppDisclaimer(),
                "text/html", "utf-8", null);

        // The config is read once here and captured by the click listener, so a later change to
        // the stored URL is not seen until the screen is recreated.
        AppConfig config = MySharedPreferences.getAppConfig(this);
        Button btnPrivacyPolicy = findViewById(R.id.privacy_policy);
        btnPrivacyPolicy.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getPrivacyPolicyURL()))));
    }

}
