/*
 * Shows the help text from the AppDataStore singleton in a WebView and closes the screen when the
 * action bar's Up button is tapped.
 */
package com.ralbenia.unebpastpapers;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralbenia.unebpastpapers.appdata.AppDataStore;

/**
 * Shows the help text, an HTML fragment from AppDataStore. Up closes the screen.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        //enable action bar close button
        ActionBar actionBar = getSupportActionBar();
        // The support action bar is null when the theme provides none, and in that case no Up
        // button is shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        WebView helpWebView = findViewById(R.id.webView1);
        helpWebView.setHorizontalScrollBarEnabled(false);
        helpWebView.loadDataWithBaseURL(null,
                AppDataStore.getInstance().getHelpHTML(),
                "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity, which returns to the screen beneath it; other items get the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
