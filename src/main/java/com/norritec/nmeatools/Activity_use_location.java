/*
 * Shows a localized help page about location permission in a WebView and reports a result to the
 * caller. The OK button finishes with RESULT_OK. Cancel or back finishes with the RESULT_CANCELED
 * set in onCreate.
 */
package com.norritec.nmeatools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.preferences.PreferenceData;

import app.util.EdgeToEdgeHelper;

public class Activity_use_location extends AppCompatActivity implements View.OnClickListener {
    Context context = this;
    Myapp app;
    final int requestCode = 1000;

    WebView webView;
    Button cancelButton, okButton;

    /**
     * connect views and set click listener
     */
    public void bindViews() {
        webView = findViewById(R.id.web);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Maps the locale index from PreferenceData to the suffix of a bundled help page. Indexes 0
     * and 11 both give "en". Any index outside 0 to 11 leaves the string empty, so the page name
     * becomes location_permission_.htm.
     */
    public String getLanguageCode() {
        PreferenceData pref = new PreferenceData(context);
        int index = pref.getMatchedLocaleIndex(context);
        String lang = "";
        switch (index) {
            case 0:
                lang = "en";
                break;
            case 1:
                lang = "de";
                break;
            case 2:
                lang = "fr";
                break;
            case 3:
                lang = "it";
                break;
            case 4:
                lang = "es";
                break;
            case 5:
                lang = "pt";
                break;
            case 6:
                lang = "tw";
                break;
            case 7:
                lang = "cn";
                break;
            case 8:
                lang = "ja";
                break;
            case 9:
                lang = "ko";
                break;
            case 10:
                lang = "ru";
                break;
            case 11:
                lang = "en";
                break;
        }
        return lang;
    }

    public void acceptAndFinish() {
        // The empty intent carries no extras; only the RESULT_OK code matters to the caller.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    public void cancelAndFinish() {
        // Finishes without setting a result, so the caller receives the RESULT_CANCELED set in
        // onCreate.
        finish();
    }

    public void loadHelpPage() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/location_permission_" + getLanguageCode() + ".htm");
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) cancelAndFinish();
        if (v == okButton) acceptAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_location);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Sets a default result so that leaving by the back key reports cancelled.
        setResult(RESULT_CANCELED);

        app = (Myapp) getApplication();
        bindViews();

        setTitle(R.string.app_name);
        setResult(RESULT_CANCELED);
        // toolbar title
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);

        EdgeToEdgeHelper.setupEdgeToEdge(this);
        // Must run after bindViews, because it uses webView.
        loadHelpPage();
    }
}
