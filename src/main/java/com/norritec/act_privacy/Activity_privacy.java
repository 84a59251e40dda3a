package com.norritec.act_privacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.nmeatools.ActivityMain_level2;
import com.norritec.nmeatools.R;

import app.util.AppPrefs;
import app.util.EdgeToEdgeHelper;

/**
 * Shows the privacy policy. Accept records it, opens the main menu and reports RESULT_OK;
 * decline or back reports RESULT_CANCELED. Once accepted, the menu opens straight away.
 */
public class Activity_privacy extends AppCompatActivity implements View.OnClickListener {
    Context context = this;
    WebView webView;
    Button cancelButton, okButton;

    public void bindViews() {
        webView = findViewById(R.id.web);
        cancelButton = findViewById(R.id.btn_cancel);
        okButton = findViewById(R.id.btn_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    public void acceptAndFinish() {
        AppPrefs.hidePrivacyPolicy(context);
        startActivity(new Intent(context, ActivityMain_level2.class));
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) finish();
        if (v == okButton) acceptAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (!AppPrefs.getShowPrivacyPolicy(context)) {
            acceptAndFinish();
            return;
        }
        setContentView(R.layout.activity_privacy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();

        setTitle(R.string.privacy_policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.privacy_policy);

        EdgeToEdgeHelper.setupEdgeToEdge(this);
        webView.loadUrl("file:///android_asset/privacy.htm");
    }
}
