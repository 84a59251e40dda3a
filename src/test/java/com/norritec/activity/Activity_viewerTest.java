/*
 * Checks that a viewer opened from the history screen loads a file chosen through the SAF file
 * manager and lists its lines. The test writes six sentences to a cache file and opens the viewer
 * from history position 0. It answers the file-manager request with that file's URI, waits for the
 * asynchronous load to fill the list, then checks the row count, the file label and the last row.
 */
package com.norritec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.act_history.Activity_history;
import com.norritec.act_history.HistoryLogs;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeatools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Activity_viewerTest {

    @Test
    public void loadsAChosenFileAndListsItsLines() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HistoryLogs.initDatabase(ctx);
        // One stored log gives the history list an entry at position 0 to open.
        HistoryLogs.addLog(ctx, "walk", 1000000L, 10);
        File f = new File(ctx.getCacheDir(), "trip.nmea");
        try (FileWriter w = new FileWriter(f)) {
            // Each of the first six LOG sentences is written with a CRLF ending, so the file has
            // exactly six lines.
            for (int i = 0; i < 6; i++) w.write(HistoryLogs.LOG[i] + "\r\n");
        }

        Activity_history history = HistoryLogs.startHistory();
        HistoryLogs.openFromHistory(history, 0, R.id.btn_viewer);
        Intent intent = shadowOf(history).getNextStartedActivity();
        Activity_viewer viewer = Robolectric.buildActivity(Activity_viewer.class, intent).setup().get();

        viewer.findViewById(R.id.btn_load_file).performClick();
        ShadowActivity sa = shadowOf(viewer);
        // The load button has to start Activity_SAF_fm for a result, which is then answered by
        // hand.
        Intent pick = sa.getNextStartedActivityForResult().intent;
        assertEquals(Activity_SAF_fm.class.getName(), pick.getComponent().getClassName());
        // The result carries the chosen file as a string URI under "DOC_URI_FILE" and an empty
        // "TREE_URI".
        Intent result = new Intent().putExtra("DOC_URI_FILE", Uri.fromFile(f).toString()).putExtra("TREE_URI", "");
        sa.receiveResult(pick, Activity.RESULT_OK, result);

        final ListView lv = viewer.findViewById(R.id.lv_nmea);
        // The file is read off the main thread, so the test polls until the adapter holds all six
        // lines.
        HistoryLogs.waitFor(() -> lv.getAdapter().getCount() == 6);
        assertEquals(6, lv.getAdapter().getCount());
        // The label shows the file name followed by its line count in parentheses.
        assertEquals("trip.nmea (6)", ((TextView) viewer.findViewById(R.id.tv_filename)).getText().toString());
        TextView row = (TextView) lv.getAdapter().getView(5, null, lv);
        // Row 5 is the last line and shows the sentence without its CRLF ending.
        assertEquals(HistoryLogs.LOG[5], row.getText().toString());
    }
}
