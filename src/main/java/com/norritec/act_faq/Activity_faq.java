/*
 * Lists the app's FAQ topics and opens the chosen one as a localized HTML page in
 * Activity_webview, with KEY_FROM_ASSETS set. onCreate fills the list from loadFaqItems and sends
 * clicks to openFaq. If the starting intent names a valid entry under EXTRA_SPECIFY_POS, that
 * entry opens at once and this screen closes. openFaq builds the page name from the item's content
 * prefix and the code from getLanguageCode.
 */
package com.norritec.act_faq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norritec.preferences.PreferenceData;
import com.norritec.common.Activity_webview;
import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import java.util.ArrayList;

import faq.FaqAdapter;
import faq.FaqItem;
import app.util.EdgeToEdgeHelper;

public class Activity_faq extends AppCompatActivity {
    Context context = this;
    Myapp app;
    /**
     * Entry index taken from the intent. -1 means none, so the list stays on screen.
     */
    int position = -1;

    FaqAdapter adapter;
    ListView listView;

    public static String EXTRA_SPECIFY_POS = "FAQ_SPECIFY_POS";
    public static int SOURCE_TYPE = 1;
    public static int DEST_TYPE = 0;

    /**
     * Raw list of FaqItem, so openFaq casts each element. Its order gives the indices used by
     * clicks and by EXTRA_SPECIFY_POS.
     */
    ArrayList faqItems = new ArrayList();

    //---------------------------------
    //1、初始化View元件
    //---------------------------------
    public void findViews() {
        listView = findViewById(R.id.lv);

    }

    //---------------------------------
    //2、Load FAQ items
    //---------------------------------
    public void loadFaqItems() {
        // Insertion order fixes the indices: 0 is the TCP server entry and 1 the TCP client entry.
        faqItems.add(new FaqItem(getString(R.string.faq_tcp_server), "faq_dest/use_tcp_server_", DEST_TYPE));
        faqItems.add(new FaqItem(getString(R.string.faq_tcp_client), "faq_source/use_tcp_client_", SOURCE_TYPE));
    }

    /**
     * pos must lie within faqItems. The page name is built as, e.g., "faq_dest/use_tcp_server_" +
     * "de" + ".htm" = "faq_dest/use_tcp_server_de.htm", and the same name is passed as both page
     * and fallback.
     */
    public void openFaq(int pos) {
        FaqItem item = (FaqItem) faqItems.get(pos);
        String lang = getLanguageCode();
        String url = item.content + lang + ".htm";

        Bundle extras = new Bundle();
        extras.putString(Activity_webview.KEY_TITLE, getString(R.string.FAQ));
        extras.putString(Activity_webview.KEY_PAGE, url);
        extras.putString(Activity_webview.KEY_FALLBACK_PAGE, url);
        extras.putBoolean(Activity_webview.KEY_FROM_ASSETS, true);

        Intent intent = new Intent(context, Activity_webview.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * Maps the matched locale index from PreferenceData to the suffix used in page names. Indices
     * 0 and 11 both give "en". Any index outside 0 to 11 gives "", which makes a name like
     * "faq_dest/use_tcp_server_.htm".
     */
    public String getLanguageCode() {
        PreferenceData data = new PreferenceData(context);

        int index = data.getMatchedLocaleIndex(context);
        switch (index) {
            case 0:
                return "en";
            case 1:
                return "de";
            case 2:
                return "fr";
            case 3:
                return "it";
            case 4:
                return "es";
            case 5:
                return "pt";
            case 6:
                return "tw";
            case 7:
                return "cn";
            case 8:
                return "ja";
            case 9:
                return "ko";
            case 10:
                return "ru";
            case 11:
                return "en";
        }
        return ""; //default
    }

    //---------------------------------
    //3、根據給定的文章編號、啟動對應title與內容之內容元件
    //---------------------------------
    public void openSelectedFaq() {
        // Finishing after the launch means that going back from the page skips this list.
        openFaq(position);
        finish();
    }

    //---------------------------------
    //4、intialize app. init listview
    //---------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        app = (Myapp) getApplication();
        setResult(RESULT_CANCELED);

        findViews();
        setTitle(getString(R.string.FAQ));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.FAQ);
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        loadFaqItems();
        adapter = new FaqAdapter(context, 0, faqItems);
        listView.setAdapter(adapter);
        // A click opens the page but keeps this list open, unlike the intent-driven path.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFaq(position);
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Extras without EXTRA_SPECIFY_POS leave the list on screen.
            position = bundle.getInt(EXTRA_SPECIFY_POS, -1);
        }

        // The bounds check keeps openFaq from indexing past the list. It runs after loadFaqItems,
        // so size() already counts every entry.
        if (position >= 0 && position < faqItems.size()) {
            openSelectedFaq();
        }
    }
}
