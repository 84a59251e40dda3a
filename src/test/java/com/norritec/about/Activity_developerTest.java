/*
 * Checks the developer screen against a prepared application that has two databases, mounted
 * external storage and one stored preference. Pressing the export button must copy both database
 * files into the application's export directory and report each as OK in a dialog. Pressing the
 * clear button must empty the "pref" preferences and remove the entry from the info text.
 */
package com.norritec.about;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_developerTest {

    @Test
    public void exportsBothDatabasesAndClearsThePreferences() {
        Myapp app = (Myapp) RuntimeEnvironment.getApplication();
        // Creating and closing each database leaves a real file with content under that name, so
        // the export has something nonempty to copy.
        app.openOrCreateDatabase("nmea.db", Context.MODE_PRIVATE, null).close();
        app.openOrCreateDatabase("cutter.db", Context.MODE_PRIVATE, null).close();
        // The export directory is created beforehand, so the test checks copying and not folder
        // creation.
        new File(app.getExportDirectory()).mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("RateApp", true).commit();

        Activity_developer act = Robolectric.buildActivity(Activity_developer.class).setup().get();
        TextView info = act.findViewById(R.id.tv_info);
        // The info text lists stored preferences as "key = value".
        assertTrue(info.getText().toString().contains("RateApp = true"));

        act.findViewById(R.id.btn_database).performClick();
        // A length above 0 shows the copy has content, because File.length() returns 0 for a
        // missing file.
        assertTrue(new File(app.getExportDirectory(), "nmea.db").length() > 0);
        assertTrue(new File(app.getExportDirectory(), "cutter.db").length() > 0);
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg.contains("nmea.db -> OK") && msg.contains("cutter.db -> OK"));

        act.findViewById(R.id.btn_clear_pref).performClick();
        assertTrue(app.getSharedPreferences("pref", Context.MODE_PRIVATE).getAll().isEmpty());
        // The same TextView is checked again, so the clear action must update the view already on
        // screen.
        assertFalse(info.getText().toString().contains("RateApp"));
    }
}
