/*
 * Robolectric tests of the database management screen. They cover its summary text, backup to a
 * shared copy, restore from a picked file and inspection of a picked file. They also cover an
 * unusable pick, an incompatible file, a failed copy and deleting every record. Each test starts
 * in UTC with nmea.db prepared as the app prepares it, seeds sessions with log(), and builds
 * Activity_d afterwards so the screen reads the seeded data. Picks are answered through the
 * PickedFiles provider, whose content URIs map to files in the cache folder. pick() then waits for
 * the dialog that closes each pick.
 */
package com.norritec.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.TextView;

import com.norritec.data.SummaryData;
import com.norritec.nmeatools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import app.db.BuildUpgrader;
import app.db.DbTools;
import app.db.NmeaDatabase;
import app.db.SummaryDao;
import app.db.TableOps;
import app.util.DatabaseBackup;

@RunWith(RobolectricTestRunner.class)
public class Activity_dTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each test assigns this before calling info(), pick() or dialogText().
     */
    Activity_d act;

    /** Stands in for the document provider behind ACTION_GET_CONTENT: serves files of the cache dir. */
    public static class PickedFiles extends ContentProvider {
        File file(Uri uri) {
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection and selection and returns one row with the file's name and length, as
         * a picker's result is queried for them.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return c;
        }
        /**
         * Opening a file that does not exist throws FileNotFoundException, which is how the
         * "gone.db" tests make the copy fail.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The provider is read-only for these tests, so the remaining operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Dates are shown in the default zone; in UTC 1790000000000 ms falls on 2026-09-21 (about
        // 14:00) and 1790500000000 ms on 2026-09-27.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Registers the provider under the authority that pick() puts in its content URIs.
        Robolectric.setupContentProvider(PickedFiles.class, "test.picked");
        // as ActivityMain_level2.onResume prepares nmea.db
        DbTools.initDatabase(ctx);
        // The backup copy is later expected to hold exactly one row in its "build" table.
        BuildUpgrader.upgrade(ctx, "nmea.db");
    }

    /**
     * Adds one session with the given sentences; it relies on insertSummary to fill s.id before
     * the sentences are saved against it.
     */
    void log(long timestamp, String... sentences) {
        SummaryData s = new SummaryData();
        s.timestamp = timestamp;
        SummaryDao.insertSummary(ctx, s);
        NmeaDatabase.saveSentences(ctx, new ArrayList<>(Arrays.asList(sentences)), s.id);
    }

    String info() {
        return ((TextView) act.findViewById(R.id.tv_info)).getText().toString();
    }

    /** Picks cache/name through the button's picker and lets the copy finish. */
    void pick(int button, String name) throws Exception {
        act.findViewById(button).performClick();
        Intent request = shadowOf(act).getNextStartedActivityForResult().intent;
        // The restore and info buttons must open the system picker with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(act).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.picked/" + name)));
        // The picked file is copied off the main thread, so this polls up to 500 times at 10 ms
        // (about 5 s), idling the main looper each time so a posted dialog can appear. It stops at
        // the first dialog.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TextView custom = d.findViewById(R.id.tv_msg);
        // Dialogs with the custom tv_msg view show their text there; other dialogs show a plain
        // message.
        return custom != null ? custom.getText().toString() : shadowOf(d).getMessage().toString();
    }

    /**
     * The backup holds two sessions with three sentences, while the live database is left with one
     * other session. After a restore, the record count (2 against 1) shows which data is in place.
     */
    File backupOfTwoSessions() {
        log(1790000000000L, "$A", "$B");
        log(1790500000000L, "$C");
        File backup = new File(ctx.getCacheDir(), "backup.db");
        DatabaseBackup.backupDatabase(ctx, backup.getPath(), true);
        DbTools.clearRecords(ctx);
        log(1700000000000L, "$X");
        return backup;
    }

    @Test
    public void showsDateRangeAndNumberOfRecords() {
        log(1790000000000L, "$A", "$B");
        log(1790500000000L, "$C");
        act = Robolectric.buildActivity(Activity_d.class).setup().get();
        // The range runs from the first to the last session date, and the two lines are joined
        // with CRLF.
        assertEquals("Date : 2026-09-21 ~ 2026-09-27\r\nNumber of records : 2", info());
    }

    @Test
    public void backupWritesNamedCopyIntoExportFolderAndOffersToShareIt() {
        log(1790000000000L, "$A", "$B");
        log(1790500000000L, "$C");
        act = Robolectric.buildActivity(Activity_d.class).setup().get();

        act.findViewById(R.id.btn_backup).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_filename)).setText("trip");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        File copy = new File(ctx.getFilesDir(), "share/trip.db");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "summary"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "sentence"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "build"));
        db.close();

        // After writing the copy, the screen offers it through a chooser that wraps the send
        // intent.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared stream must be a file-provider content URI for the copy, not a file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.nmeatools.myfileprovider", shared.getAuthority());
        assertEquals("trip.db", shared.getLastPathSegment());
    }

    @Test
    public void restoreChecksAsksAndReplacesTheDatabase() throws Exception {
        backupOfTwoSessions();
        act = Robolectric.buildActivity(Activity_d.class).setup().get();
        // Before the restore the live database holds only the one session.
        assertTrue(info().endsWith(": 1"));

        pick(R.id.btn_restore, "backup.db");
        // The confirmation shows the summary of the picked file, not of the live database, before
        // anything is replaced.
        assertTrue(dialogText().startsWith("Date : 2026-09-21 ~ 2026-09-27\r\nNumber of records : 2"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(ctx.getString(R.string.DB_RESTORE_COMPLETE), dialogText());
        assertTrue(info().endsWith(": 2"));
        // The three sentences of the backup are now in nmea.db.
        assertEquals(3, TableOps.countRows(ctx, "nmea.db", "sentence", ""));
    }

    @Test
    public void failedRestoreCopyKeepsTheDatabase() {
        log(1700000000000L, "$X");
        act = Robolectric.buildActivity(Activity_d.class).setup().get();

        // Calls restoreDb directly with a path that does not exist, so the copy step fails and the
        // live session must survive.
        act.restoreDb(new File(ctx.getCacheDir(), "gone.db").getPath());
        assertEquals(ctx.getString(R.string.DB_RESTORE_FAIL), dialogText());
        assertEquals(1, TableOps.countRows(ctx, "nmea.db", "summary", ""));
    }

    @Test
    public void restoreRefusesAFileThatIsNoDatabaseOfTheApp() throws Exception {
        log(1700000000000L, "$X");
        try (FileOutputStream out = new FileOutputStream(new File(ctx.getCacheDir(), "track.nmea"))) {
            // A plain NMEA text file, so it fails the database check and the restore stops at the
            // incompatibility message.
            out.write("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n".getBytes());
        }
        act = Robolectric.buildActivity(Activity_d.class).setup().get();

        pick(R.id.btn_restore, "track.nmea");
        assertEquals(ctx.getString(R.string.DB_NOT_COMPATIBLE), dialogText());
        assertEquals(1, TableOps.countRows(ctx, "nmea.db", "summary", ""));
    }

    @Test
    public void aPickedFileThatCannotBeCopiedShowsAnError() throws Exception {
        act = Robolectric.buildActivity(Activity_d.class).setup().get();
        // The provider throws for the missing file, so the pick ends in a dialog titled with the
        // ERROR string.
        pick(R.id.btn_info, "gone.db");
        assertEquals(ctx.getString(R.string.ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void inspectShowsThePickedFilesSummaryOnly() throws Exception {
        backupOfTwoSessions();
        act = Robolectric.buildActivity(Activity_d.class).setup().get();

        pick(R.id.btn_info, "backup.db");
        // The info dialog shows the picked URI, a blank line, then the file's summary; the live
        // database keeps its single session.
        assertEquals("content://test.picked/backup.db\n\nDate : 2026-09-21 ~ 2026-09-27\r\nNumber of records : 2",
                dialogText());
        assertEquals(1, TableOps.countRows(ctx, "nmea.db", "summary", ""));
    }

    @Test
    public void deleteAllEmptiesTheRecords() {
        log(1790000000000L, "$A", "$B");
        act = Robolectric.buildActivity(Activity_d.class).setup().get();

        shadowOf(act).clickMenuItem(R.id.menu_del_db);
        // With no sessions left, both summary fields show "---".
        assertEquals("Date : ---\r\nNumber of records : ---", info());
        assertEquals(0, TableOps.countRows(ctx, "nmea.db", "sentence", ""));
        assertEquals(ctx.getString(R.string.delete_db_completed), dialogText());
    }
}
