package com.norritec.more_app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.norritec.nmeatools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Activity_moreappTest {

    @Test
    public void listsGroupsAndTapOpensTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The extras AppLinks.openMoreApps sends.
        Intent intent = new Intent(app, Activity_moreapp.class);
        intent.putExtra("EN_APP", true);
        intent.putExtra("TITLE", app.getString(R.string.MOREAPP_DEVELOPER));
        Activity_moreapp act = Robolectric.buildActivity(Activity_moreapp.class, intent).setup().get();
        assertEquals(app.getString(R.string.MOREAPP_DEVELOPER), act.getTitle().toString());

        // EN_APP hides the region group: 8 groups with 25 apps, the first row heads "Utilities".
        ListView lv = act.findViewById(R.id.lv);
        assertEquals(25, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("Utilities", ((TextView) row.findViewById(R.id.group_label)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.header_layout).getVisibility());

        lv.performItemClick(null, 0, 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sampledev.securedelete", store.getDataString());

        // Without a store app the message is shown.
        shadowOf(app).checkActivities(true);
        lv.performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.moreapp_no_store), ShadowToast.getTextOfLatestToast());

        // Edge to edge: the toolbar is padded below the status bar.
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 63, 0, 0))
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48)).build();
        ViewCompat.dispatchApplyWindowInsets(act.findViewById(R.id.root), insets);
        assertEquals(63, act.findViewById(R.id.toolbar).getPaddingTop());
    }
}
