package com.norritec.act_faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.norritec.common.Activity_webview;
import com.norritec.nmeatools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_faqTest {

    @Test
    public void listsTwoEntriesAndEachOpensItsPage() throws Exception {
        Activity_faq act = Robolectric.buildActivity(Activity_faq.class).setup().get();
        ListView lv = act.findViewById(R.id.lv);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        // Row numbers start at 1, so position 1 shows "2.".
        assertEquals("2.", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals(act.getString(R.string.faq_tcp_client), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        String[] pages = {"faq_dest/use_tcp_server_en.htm", "faq_source/use_tcp_client_en.htm"};
        for (int i = 0; i < 2; i++) {
            // The click passes no view, with position i and id i, which is enough for an
            // item-click listener that reads only the position.
            lv.performItemClick(null, i, i);
            Intent intent = shadowOf(act).getNextStartedActivity();
            assertEquals(Activity_webview.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i], intent.getStringExtra(Activity_webview.KEY_PAGE));
            // AssetManager.open throws IOException for a missing asset, which fails the test when
            // a listed page is not packaged.
            act.getAssets().open(pages[i]).close();

            Activity_webview web = Robolectric.buildActivity(Activity_webview.class, intent).setup().get();
            WebView wv = web.findViewById(R.id.web);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(wv).getLastLoadedUrl());
            assertEquals(act.getString(R.string.FAQ), ((Toolbar) web.findViewById(R.id.toolbar)).getTitle().toString());
        }
    }
}
