/*
 * Robolectric tests that drive fileManager_activity over the app's real export folder, which setUp
 * fills with a subfolder, two files and one nested file. Each test builds the activity from
 * intent(), reads the visible list through rows() and taps entries through click(), which idles
 * the main looper so posted work is done before the next assertion. The first and last tests use
 * browse mode (TYPE 0, every file, up folder shown) with its rename and delete dialogs. The other
 * two use pick mode (TYPE 2) with an extension filter and check the result the activity finishes
 * with.
 */
package com.norritec.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.norritec.nmeatools.Myapp;
import com.norritec.nmeatools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class fileManager_activityTest {
    File exportDir;

    @Before
    public void setUp() throws IOException {
        // The cast holds only if the test application is a Myapp.
        exportDir = new File(((Myapp) RuntimeEnvironment.getApplication()).getExportDirectory());
        // The folder is made first because FileWriter does not create missing parent folders for
        // sub/c.nmea.
        new File(exportDir, "sub").mkdirs();
        // Eight characters are written, so this row later reads "8 B"; b.db's single "x" reads "1
        // B", and sub with its one file reads "1 Files".
        write(new File(exportDir, "a.txt"), "$GPGGA\r\n");
        write(new File(exportDir, "b.db"), "x");
        write(new File(exportDir, "sub/c.nmea"), "$GPRMC\r\n");
    }

    static void write(File f, String s) throws IOException {
        // try-with-resources closes the writer, so the whole text is on disk before the activity
        // measures the file.
        try (FileWriter w = new FileWriter(f)) {
            w.write(s);
        }
    }

    // the extras of ActivityMain_level2.openFileManager (TYPE 0) and Activity_logger_tab (TYPE 2)
    Intent intent(int type, String filter, boolean hiddenUp) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), fileManager_activity.class);
        i.putExtra("TYPE", type);
        i.putExtra("FILTER", filter);
        i.putExtra("APP_ICON_ID", R.drawable.ic_launcher);
        i.putExtra("APP_NAME", "NMEA Tools");
        // Root and default path are the same folder, so the listing opens at the root, and Back
        // there leaves the activity, as backAtTheRootCancelsWithNoPath checks.
        i.putExtra("SDCARD_FOLDER", exportDir.getAbsolutePath());
        i.putExtra("DEF_FILE_OR_PATH", exportDir.getAbsolutePath());
        i.putExtra("FLAG", 1);
        i.putExtra("show_hidden_up_folder", hiddenUp);
        return i;
    }

    /**
     * Joins each row's name and detail as "name | detail"; getView gets a null convertView, so
     * each call inflates a fresh row. The tests compare only prefixes, so the text after ", " in
     * the detail is never checked.
     */
    static List<String> rows(Activity a) {
        ListView lv = a.findViewById(R.id.lv_file_manager_files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView name = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tx_filename);
            TextView detail = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tx_filesize);
            names.add(name.getText() + " | " + detail.getText());
        }
        return names;
    }

    static void click(Activity a, int position) {
        ListView lv = a.findViewById(R.id.lv_file_manager_files);
        shadowOf(lv).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void browseListsOpensRenamesAndDeletes() {
        fileManager_activity a = Robolectric.buildActivity(fileManager_activity.class, intent(0, "*.*", true)).setup().get();
        // Myapp keeps its temp folder in the export folder
        List<String> rows = rows(a);
        // Folders come before files and each group is in name order: sub, temp, a.txt, b.db.
        assertEquals(4, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("sub | 1 Files , "));
        assertTrue(rows.get(1), rows.get(1).startsWith("temp | 0 Files , "));
        assertTrue(rows.get(2), rows.get(2).startsWith("a.txt | 8 B , "));
        assertTrue(rows.get(3), rows.get(3).startsWith("b.db | 1 B , "));

        // Tapping a folder opens it, and Back returns to the four-row root.
        click(a, 0);
        assertTrue(rows(a).get(0).startsWith("c.nmea | "));
        a.onBackPressed();
        assertEquals(4, rows(a).size());

        // a.txt: rename to d.txt
        click(a, 2);
        // Menu item 0 opens the rename dialog, and item 1 opens the delete confirmation.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_filename)).setText("d.txt");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(exportDir, "a.txt").exists());
        assertTrue(new File(exportDir, "d.txt").exists());

        // b.db (now before d.txt): delete after the confirmation
        assertTrue(rows(a).get(2).startsWith("b.db"));
        click(a, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(exportDir, "b.db").exists());
        // Left are sub, temp and d.txt.
        rows = rows(a);
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).startsWith("d.txt"));
    }

    @Test
    public void pickModeReturnsThePathOfAMatchingFile() {
        // The filter is a comma list of extensions, so b.db is hidden and three rows remain.
        fileManager_activity a = Robolectric.buildActivity(fileManager_activity.class, intent(2, "txt,nmea", false)).setup().get();
        List<String> rows = rows(a);
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).startsWith("a.txt"));
        // The first tap opens sub, and the second picks c.nmea, its only row, which finishes with
        // RESULT_OK and the file's absolute path in FILENAME.
        click(a, 0);
        click(a, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(exportDir.getAbsolutePath() + "/sub/c.nmea", shadowOf(a).getResultIntent().getStringExtra("FILENAME"));
    }

    @Test
    public void backAtTheRootCancelsWithNoPath() {
        fileManager_activity a = Robolectric.buildActivity(fileManager_activity.class, intent(2, "txt,nmea", false)).setup().get();
        // At the root in pick mode, Back finishes with RESULT_CANCELED and sets no result intent.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());
    }

    @Test
    public void aRenameThatFailsIsReported() {
        fileManager_activity a = Robolectric.buildActivity(fileManager_activity.class, intent(0, "*.*", true)).setup().get();
        click(a, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_filename)).setText("no/d.txt");     // no such folder
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The failed rename leaves a.txt in place and shows the fm_rename_failed text as the
        // message of the newest alert.
        assertTrue(new File(exportDir, "a.txt").exists());
        assertEquals(a.getString(R.string.fm_rename_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
