package com.norritec.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.nmeatools.R;

import java.io.IOException;
import java.io.InputStream;

import app.util.EdgeToEdgeHelper;

/**
 * Shows one page in a WebView under a toolbar titled KEY_TITLE. With KEY_FROM_ASSETS the page
 * KEY_PAGE is an asset file, and KEY_FALLBACK_PAGE is shown instead when that asset is missing;
 * otherwise KEY_PAGE is loaded as a URL.
 */
public class Activity_webview extends AppCompatActivity {
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_PAGE = "PAGE";
    public static final String KEY_FALLBACK_PAGE = "FALLBACK_PAGE";
    public static final String KEY_FROM_ASSETS = "FROM_ASSETS";

    Context context = this;
    WebView webView;

    public boolean hasAsset(String name) {
        try {
            InputStream in = getAssets().open(name);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) bundle = new Bundle();
        String title = bundle.getString(KEY_TITLE, "");
        String page = bundle.getString(KEY_PAGE, "");
        String fallback = bundle.getString(KEY_FALLBACK_PAGE, page);

        setTitle(title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(title);
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        webView = findViewById(R.id.web);
        if (bundle.getBoolean(KEY_FROM_ASSETS, false)) {
            if (!hasAsset(page)) page = fallback;
            webView.loadUrl("file:///android_asset/" + page);
        } else {
            webView.loadUrl(page);
        }
    }
}
