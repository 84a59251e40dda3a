/*
 * Tests of the history screen against nmea.db, with logs stored through HistoryLogs in the same
 * way the logger stores them. Each test starts its own Activity_history, then checks the listed
 * logs and their sentence counts, renaming through the history menu, showing dialogs again after
 * they close, and importing a file returned by the SAF file manager. setUp prepares the database
 * before every test, so no test depends on another.
 */
package com.norritec.act_history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeatools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;

import app.dialog.FilenameDialog;
import app.dialog.HistoryMenuDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_historyTest {
    Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // The database must be prepared before addLog or before starting the screen, both of which
        // read or write its tables.
        HistoryLogs.initDatabase(ctx);
    }

    /**
     * Builds a fresh row view from the adapter with no view to recycle, and reads one TextView of
     * it by id.
     */
    static String rowText(ListView lv, int row, int id) {
        return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void listsBothLogsWithTheirCounts() {
        HistoryLogs.addLog(ctx, "walk", 1000000L, 10);
        // Timestamps 1 000 000 and 2 000 000 ms make the unnamed log the newer one, so it is row
        // 0.
        HistoryLogs.addLog(ctx, "", 2000000L, 4);
        ListView lv = HistoryLogs.startHistory().findViewById(R.id.lv_history);

        assertEquals(2, lv.getAdapter().getCount());
        // newest first; an empty name shows as ---
        assertEquals("---", rowText(lv, 0, R.id.tv_info));
        assertEquals("4", rowText(lv, 0, R.id.tv_size));
        assertEquals("walk", rowText(lv, 1, R.id.tv_info));
        assertEquals("10", rowText(lv, 1, R.id.tv_size));
    }

    @Test
    public void renamingShowsTheNewName() {
        HistoryLogs.addLog(ctx, "walk", 1000000L, 10);
        Activity_history history = HistoryLogs.startHistory();
        // Taps row 0, then the edit-name button of the menu that opens.
        HistoryLogs.openFromHistory(history, 0, R.id.btn_edit_name);

        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = nameDialog.findViewById(R.id.et_filename);
        // The name dialog starts out holding the current name.
        assertEquals("walk", edit.getText().toString());
        edit.setText("river walk");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets work posted by the rename reach the list before it is read again.
        shadowOf(Looper.getMainLooper()).idle();

        ListView lv = history.findViewById(R.id.lv_history);
        assertEquals("river walk", rowText(lv, 0, R.id.tv_info));
        // Renaming must leave the sentence count of the row unchanged.
        assertEquals("10", rowText(lv, 0, R.id.tv_size));
    }

    @Test
    public void dialogsShowAgainAfterTheyClose() {
        Activity_history history = HistoryLogs.startHistory();
        HistoryMenuDialog menu = new HistoryMenuDialog();
        menu.setup(history, history);
        menu.show();
        // Cancelling and then showing again checks that the menu can be shown a second time after
        // it closes.
        menu.onCancel();
        menu.show();

        FilenameDialog name = new FilenameDialog();
        name.setup(history, history, "name", "walk");
        // A listener that does nothing, because only the show-close-show cycle is being checked.
        name.setListener((text, code) -> { });
        name.show();
        // Closing with the negative button and then showing again must bring back the text it was
        // set up with.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        name.show();
        EditText edit = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_filename);
        assertEquals("walk", edit.getText().toString());
    }

    @Test
    public void importedFileBecomesANewRecord() throws Exception {
        File f = new File(ctx.getCacheDir(), "trip.nmea");
        try (FileWriter w = new FileWriter(f)) {
            for (String s : HistoryLogs.LOG) w.write(s + "\r\n");
            // A sentence with a checksum that does not match is added after the ten valid ones.
            w.write("$GPGGA,bad*00\r\n");
        }
        final Activity_history history = HistoryLogs.startHistory();
        final ListView lv = history.findViewById(R.id.lv_history);
        // No log was added in this test, so the list starts empty.
        assertEquals(0, lv.getAdapter().getCount());

        ShadowActivity sa = shadowOf(history);
        sa.clickMenuItem(R.id.menu_history_import);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Activity_SAF_fm.class.getName(), pick.getComponent().getClassName());
        Intent result = new Intent().putExtra("DOC_URI_FILE", Uri.fromFile(f).toString()).putExtra("TREE_URI", "");
        sa.receiveResult(pick, Activity.RESULT_OK, result);

        // No inline executor is set here, so the import runs in the background and posts to the
        // main looper; waitFor sleeps and idles in 50 ms steps for up to 200 rounds.
        HistoryLogs.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1, lv.getAdapter().getCount());
        // only the sentences with a valid checksum are stored
        assertEquals("10", rowText(lv, 0, R.id.tv_size));
    }

    @Test
    public void aFileThatCannotBeCopiedAddsNoRecordAndShowsAnError() throws Exception {
        // Run inline, the failing copy ends before the idle, so the error dialog is already up
        // when it is checked.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Activity_history history = HistoryLogs.startHistory();
        ShadowActivity sa = shadowOf(history);
        sa.clickMenuItem(R.id.menu_history_import);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("DOC_URI_FILE", Uri.fromFile(new File(ctx.getCacheDir(), "gone.nmea")).toString()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ctx.getString(R.string.ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A failed copy leaves the list empty, so no record is created before the copy succeeds.
        assertEquals(0, ((ListView) history.findViewById(R.id.lv_history)).getAdapter().getCount());
    }
}
