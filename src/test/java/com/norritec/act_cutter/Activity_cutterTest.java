/*
 * Robolectric tests of the track cutter, which opens an NMEA file through a document provider,
 * shows its time range and track, cuts a span chosen on the range bar and saves the rest through
 * Activity_save_cutter. AsyncTasks run inline, so loading and saving finish before the main looper
 * is idled and results are checked. cutsSpanAndSavesWithoutIt sets the fields dir and tree, which
 * save reads, so save works only after that setup. The JVM default time zone is changed inside a
 * test and restored after each one.
 */
package com.norritec.act_cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.joiner.TestDocsProvider;
import com.norritec.nmeatools.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class Activity_cutterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when each test instance is built, before any test changes TimeZone.setDefault,
     * which holds for the whole JVM.
     */
    final TimeZone zone = TimeZone.getDefault();
    File dir;
    String tree;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds a full sentence whose checksum is the XOR of every character between '$' and '*',
     * printed as two uppercase hex digits and followed by CRLF; for the body "A" (0x41) it returns
     * "$A*41\r\n".
     */
    static String sentence(String body) {
        int x = 0;
        for (char ch : body.toCharArray()) x ^= ch;
        return "$" + body + "*" + String.format("%02X", x) + "\r\n";
    }

    // 11:59:59 before the first fix, then 12:00:00 .. 12:00:09 with a position: RMC, GGA and GSA each second
    static String line(int i) {
        if (i == 0) return sentence("GPRMC,115959,V,,,,,,,010524,,,N");
        // The time digit is i - 1, so i must be 1..10; i = 1 gives 120000 with latitude 4807.001,
        // and i = 10 gives 120009 with 4807.010.
        String at = String.format("12000%d,4807.%03d,N,01131.000,E", i - 1, i);
        // The replace adds RMC's status field "A" after the time, while GGA uses the time and
        // position unchanged.
        return sentence("GPRMC," + at.replace(",4807", ",A,4807") + ",0.0,0.0,010524,,,A")
                + sentence("GPGGA," + at + ",1,08,0.9,545.4,M,46.9,M,,") + sentence("GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1");
    }

    // drags the nearer thumb from one percentage to another, as a finger would
    static void drag(View bar, float from, float to) {
        // Maps a percentage to an x inside the thumb track: r is 10 dp, the track starts at left
        // padding + r, and span is the width left after both paddings and 2r, at least 1. With
        // width 500, no padding and density 1, span is 480 and 35 % lands at x = 10 + 168 = 178.
        float r = 10 * bar.getResources().getDisplayMetrics().density;
        float left = bar.getPaddingLeft() + r;
        float span = Math.max(1f, bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * r);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] at = {from, to, to};
        for (int i = 0; i < 3; i++) {
            // Down, move and up share one time, y = 5 and no meta state; the down at the start
            // value picks the nearer thumb, which the move then carries.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], left + at[i] / 100f * span, 5, 0));
        }
    }

    static void cutMiddle(Activity_cutter act) {
        View bar = act.findViewById(R.id.seekbarRange);
        // The left thumb goes from 0 % to 35 % and the right one from 100 % to 65 %, so the range
        // between them is the span that the cut button removes.
        drag(bar, 0, 35);
        drag(bar, 100, 65);
        act.findViewById(R.id.ibtn_cut).performClick();
    }

    // Save through the save screen and the SAF file manager; returns the saved text.
    String save(Activity_cutter act, String name) throws Exception {
        ShadowActivity sa = shadowOf(act);
        sa.clickMenuItem(R.id.menu_done);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK on the done dialog starts the save screen for a result, and the extension it is asked
        // for must be txt.
        Intent toSave = sa.getNextStartedActivityForResult().intent;
        assertEquals("txt", toSave.getStringExtra("KEY_FILE_EXT"));

        Activity_save_cutter saver = Robolectric.buildActivity(Activity_save_cutter.class, toSave).setup().get();
        Intent toSaf = shadowOf(saver).getNextStartedActivityForResult().intent;
        assertEquals(Activity_SAF_fm.class.getName(), toSaf.getComponent().getClassName());
        // Stands in for the SAF file manager: it returns the file name, the folder's document URI
        // and the tree URI, and the save screen must answer RESULT_OK.
        shadowOf(saver).receiveResult(toSaf, Activity.RESULT_OK, new Intent().putExtra("FILENAME", name)
                .putExtra("DOC_URI_FOLDER", DocumentsContract.buildDocumentUri(TestDocsProvider.AUTHORITY, "dir").toString())
                .putExtra("TREE_URI", tree));
        assertEquals(Activity.RESULT_OK, shadowOf(saver).getResultCode());
        // The save screen's result goes back to the cutter, which writes the file; the idle lets
        // the write finish before the file is read.
        sa.receiveResult(toSave, Activity.RESULT_OK, shadowOf(saver).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The file is read back from dir, the folder the provider was installed on, as US-ASCII,
        // the encoding the input was written in.
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void cutsSpanAndSavesWithoutIt() throws Exception {
        // UTC makes the shown date and times match the UTC times inside the sentences on any
        // machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = tmp.newFolder();
        StringBuilder all = new StringBuilder(), kept = new StringBuilder(), head = new StringBuilder();
        for (int i = 0; i <= 10; i++) {
            all.append(line(i));
            if (i < 4 || i > 6) kept.append(line(i));        // 12:00:03 .. 12:00:05 are cut
            if (i <= 6) head.append(line(i));                 // 12:00:06 .. 12:00:09 are cut
        }
        Files.write(new File(dir, "track.nmea").toPath(), all.toString().getBytes(StandardCharsets.US_ASCII));
        TestDocsProvider.install(dir);
        // The tree URI is returned with every file-manager result, both when opening and when
        // saving.
        tree = DocumentsContract.buildTreeDocumentUri(TestDocsProvider.AUTHORITY, "dir").toString();

        Activity_cutter act = Robolectric.buildActivity(Activity_cutter.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity sa = shadowOf(act);
        sa.clickMenuItem(R.id.menu_open);
        // Opening returns the document URI of track.nmea through the same result path the SAF file
        // manager uses.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("DOC_URI_FILE", TestDocsProvider.uriOf("track.nmea").toString()).putExtra("TREE_URI", tree));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2024-05-01", ((TextView) act.findViewById(R.id.tv_startDate)).getText().toString());
        assertEquals("11:59:59", ((TextView) act.findViewById(R.id.tv_startTime)).getText().toString());
        assertEquals("12:00:09", ((TextView) act.findViewById(R.id.tv_endTime)).getText().toString());
        assertEquals(10, act.fullTrack.getPoints().size());       // the point before the first fix is not drawn
        // Every point lies near 4807 N, 01131 E, which shows the latitude and longitude fields
        // were read from the right places.
        for (LatLng p : act.fullTrack.getPoints()) assertTrue(p.latitude > 48 && p.longitude > 11);

        // Saving before any cut must give back the input unchanged.
        assertEquals(all.toString(), save(act, "all.txt"));
        cutMiddle(act);
        assertEquals(kept.toString(), save(act, "cut1.txt"));

        // Reset returns to the full track; cutting the same span again must give the same text, so
        // a reset leaves nothing from the earlier cut behind.
        act.findViewById(R.id.ibtn_reset).performClick();
        cutMiddle(act);
        assertEquals(kept.toString(), save(act, "cut2.txt"));

        act.findViewById(R.id.ibtn_reset).performClick();
        drag(act.findViewById(R.id.seekbarRange), 0, 65);
        act.findViewById(R.id.ibtn_cut).performClick();
        assertEquals(head.toString(), save(act, "tail.txt"));
    }

    @Test
    public void aFileThatCannotBeReadShowsAnError() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The provider's folder is empty, so gone.nmea cannot be opened.
        TestDocsProvider.install(tmp.newFolder());
        Activity_cutter act = Robolectric.buildActivity(Activity_cutter.class).setup().get();
        ShadowActivity sa = shadowOf(act);
        sa.clickMenuItem(R.id.menu_open);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("DOC_URI_FILE", TestDocsProvider.uriOf("gone.nmea").toString()));
        shadowOf(Looper.getMainLooper()).idle();
        // The error is reported by a dialog whose title is the ERROR string.
        assertEquals(act.getString(R.string.ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
