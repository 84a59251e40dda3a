/*
 * Robolectric tests of Activity_joiner, which joins NMEA files picked through Activity_SAF_fm into
 * a new document. Files are served by TestDocsProvider from a temporary folder, and each picker
 * round trip is simulated: pickResult checks that the activity asked for Activity_SAF_fm with the
 * expected TYPE, and receiveResult sends back the extras a picker would. The first test adds three
 * files, removes the middle one, joins the rest and reads the output file. The second makes the
 * provider create no document and checks that no output URI is kept.
 */
package com.norritec.joiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.ListView;

import com.norritec.fm_saf.Activity_SAF_fm;
import com.norritec.nmeatools.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Activity_joinerTest {
    /**
     * Gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String A = "$GPRMC,120000,A,4807.038,N,01131.000,E,0.0,0.0,010524,,,A*70\r\n";
    static final String B = "$GPGGA,120001,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*41\r\n";
    /**
     * Because C has no line ending, the expected output A + C + "\r\n" shows that the join ends
     * the last line.
     */
    static final String C = "$GPRMC,120002,A,4807.040,N,01131.002,E,0.0,0.0,010524,,,A*7B";   // no final newline

    /**
     * Takes the next started activity, so each call consumes one request. The returned intent is
     * the one that receiveResult must be given to deliver the answer to that request.
     */
    Intent pickResult(ShadowActivity sa, int type) {
        Intent request = sa.getNextStartedActivityForResult().intent;
        assertEquals(Activity_SAF_fm.class.getName(), request.getComponent().getClassName());
        assertEquals(type, request.getIntExtra("TYPE", 0));
        return request;
    }

    static void clickOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void joinsPickedFilesInOrderAfterRemovingOne() throws Exception {
        // The inline executor runs AsyncTask background work on the calling thread, so the join
        // has finished once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        File dir = tmp.newFolder();
        Files.write(new File(dir, "a.nmea").toPath(), A.getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(dir, "b.nmea").toPath(), B.getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(dir, "c.nmea").toPath(), C.getBytes(StandardCharsets.US_ASCII));
        Uri folder = TestDocsProvider.install(dir);
        // The tree's root id is "dir"; it is passed back with each pick as TREE_URI.
        String tree = DocumentsContract.buildTreeDocumentUri(TestDocsProvider.AUTHORITY, "dir").toString();

        Activity_joiner act = Robolectric.buildActivity(Activity_joiner.class).setup().get();
        ShadowActivity sa = shadowOf(act);
        assertNotNull(act.getSupportActionBar());      // the options menu is the only way to add files
        for (String name : new String[]{"a.nmea", "b.nmea", "c.nmea"}) {
            sa.clickMenuItem(R.id.menu_joiner);
            // Each pass opens the picker from the menu with TYPE 2 and returns one file's document
            // URI.
            sa.receiveResult(pickResult(sa, 2), Activity.RESULT_OK, new Intent()
                    .putExtra("DOC_URI_FILE", TestDocsProvider.uriOf(name).toString()).putExtra("TREE_URI", tree));
        }
        ListView lv = act.findViewById(R.id.lv);
        // Idling first lets the work posted by the three results run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lv.getAdapter().getCount());

        shadowOf(lv).performItemClick(1);               // b.nmea, confirmed
        clickOk();
        assertEquals(2, lv.getAdapter().getCount());

        act.findViewById(R.id.btn_join).performClick();
        // The join is confirmed, and then a save picker (TYPE 1) is expected; it answers with the
        // output name and folder.
        clickOk();
        sa.receiveResult(pickResult(sa, 1), Activity.RESULT_OK, new Intent().putExtra("FILENAME", "joined.txt")
                .putExtra("DOC_URI_FOLDER", folder.toString()).putExtra("TREE_URI", tree));
        shadowOf(Looper.getMainLooper()).idle();

        String out = new String(Files.readAllBytes(new File(dir, "joined.txt").toPath()), StandardCharsets.US_ASCII);
        // Only a.nmea and c.nmea are written, in the order they were added.
        assertEquals(A + C + "\r\n", out);
        assertEquals(act.getString(R.string.SAVE_COMPLETED),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void noJoinStartsWhenTheOutputDocumentIsNotCreated() throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "a.nmea").toPath(), A.getBytes(StandardCharsets.US_ASCII));
        Uri folder = TestDocsProvider.install(dir);
        // The install call comes first, so the flag set here is still in effect when the joiner
        // asks for the output document.
        TestDocsProvider.noDocument = true;

        Activity_joiner act = Robolectric.buildActivity(Activity_joiner.class).setup().get();
        ShadowActivity sa = shadowOf(act);
        sa.clickMenuItem(R.id.menu_joiner);
        sa.receiveResult(pickResult(sa, 2), Activity.RESULT_OK, new Intent()
                .putExtra("DOC_URI_FILE", TestDocsProvider.uriOf("a.nmea").toString()));
        act.findViewById(R.id.btn_join).performClick();
        clickOk();
        sa.receiveResult(pickResult(sa, 1), Activity.RESULT_OK, new Intent().putExtra("FILENAME", "joined.txt")
                .putExtra("DOC_URI_FOLDER", folder.toString()));
        shadowOf(Looper.getMainLooper()).idle();
        // outputUri is read directly, which the shared package allows; it stays null because the
        // document was not created.
        assertNull(act.outputUri);
    }
}
