/*
 * Robolectric test of the preferences screen's language choice. Clicking row 0 opens a chooser of
 * 11 languages, and picking Deutsch and confirming stores index 1 under PREF_LOCALE in the "pref"
 * preferences. The screen then finishes and restarts itself with FLAG_ACTIVITY_FORWARD_RESULT. The
 * restarted screen, built from that same intent, shows the German name, and Done returns
 * RESULT_OK. A newly built main menu shows German button text.
 */
package com.norritec.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.nmeatools.ActivityMain_level2;
import com.norritec.nmeatools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_preferencesTest {

    @Test
    public void choosingALanguageStoresItAndDoneReturnsOk() {
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, Activity_preferences.class);
        Activity_preferences act = Robolectric.buildActivity(Activity_preferences.class, intent).setup().get();
        ListView lv = act.findViewById(R.id.lv);
        // performItemClick with a null view still reaches the list's item click listener, which
        // opens the chooser for row 0.
        lv.performItemClick(null, 0, 0);

        // The dialog lists the 11 languages; Deutsch is row 1.
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(11, dlg.getListView().getAdapter().getCount());
        // Row 1 is selected before the positive button, so confirming applies that row.
        dlg.getListView().performItemClick(null, 1, 1);
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The default 11 is outside the row indexes 0 to 10, so the assertion only passes if a
        // value was actually stored.
        assertEquals(1, ctx.getSharedPreferences("pref", 0).getInt("PREF_LOCALE", 11));
        assertTrue(act.isFinishing());
        Intent restart = shadowOf(act).getNextStartedActivity();
        assertEquals(Activity_preferences.class.getName(), restart.getComponent().getClassName());
        // The restarted screen takes over the caller, so its Done reaches the main menu.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // The restarted screen shows the chosen language; Done reports OK.
        ActivityController<Activity_preferences> c2 = Robolectric.buildActivity(Activity_preferences.class, restart).setup();
        ListView lv2 = c2.get().findViewById(R.id.lv);
        // Builds row 0 directly from the adapter with no convertView, which gives its current
        // value text without a laid-out list.
        View row = lv2.getAdapter().getView(0, null, lv2);
        assertEquals(ctx.getString(R.string.LANG_DE), ((TextView) row.findViewById(R.id.tv_value)).getText().toString());
        shadowOf(c2.get()).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(c2.get()).getResultCode());
        // PreferenceData reads the same stored index back through the app's own accessor.
        assertEquals(1, new PreferenceData(ctx).getLocaleIndex());
        // The main menu reloads in German.
        ActivityMain_level2 menu = Robolectric.buildActivity(ActivityMain_level2.class).setup().get();
        // The expected label is the German text, so this fails if the menu still loads the default
        // language.
        assertEquals("NMEA-Logger", ((TextView) menu.findViewById(R.id.btn_logger)).getText().toString());
    }
}
