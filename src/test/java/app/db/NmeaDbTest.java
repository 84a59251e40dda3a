/*
 * Exercises the nmea.db helpers under Robolectric. One test runs DbUpgradeTask on a version-1
 * database and waits for its handler message. The other test stores two logged sessions with their
 * sentences, reads them back, summarizes the range and clears everything.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norritec.data.SummaryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import build.summary.SummaryRange;

@RunWith(RobolectricTestRunner.class)
public class NmeaDbTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void upgradeTaskTakesAVersion1DatabaseToVersion2() throws Exception {
        DbTools.initDatabase(ctx);
        // A second initDatabase call still leaves the database at version 1, so repeating the init
        // does not upgrade it.
        DbTools.initDatabase(ctx);
        assertEquals(1, BuildUpgrader.getVersion(ctx, "nmea.db"));
        assertFalse(DbTools.isValidDatabase(ctx, "nmea.db"));
        SummaryData early = new SummaryData();
        SummaryDao.insertSummary(ctx, early);
        // An id of -1 marks an insert that did not succeed.
        assertEquals(-1, early.id);     // no NAME column before the upgrade

        // as ActivityMain_level2.onResume starts it
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<Integer> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                // Records arg1 of every message the task posts, so the test can check both the
                // kind and the number of messages.
                posted.add(m.arg1);
            }
        };
        DbUpgradeTask task = new DbUpgradeTask(ctx, act, new ProgressDialog(act), handler);
        task.execute("");
        // The task works on a background thread. The loop polls up to 500 times at 10 ms, about 5
        // s, and idles the main looper so that onPostExecute and the handler message can run.
        for (int i = 0; i < 500 && posted.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one message is posted, with arg1 100.
        assertEquals(Arrays.asList(100), posted);
        assertEquals(2, BuildUpgrader.getVersion(ctx, "nmea.db"));
        assertTrue(DbTools.isValidDatabase(ctx, "nmea.db"));
        // After the upgrade the build table holds a single row.
        assertEquals(1, TableOps.countRows(ctx, "nmea.db", "build", ""));
    }

    @Test
    public void loggedSessionsAreStoredCountedAndCleared() {
        DbTools.initDatabase(ctx);
        // The database is brought to version 2 first, since inserts only succeed after the
        // upgrade.
        BuildUpgrader.upgrade(ctx, "nmea.db");

        // a logging session as LogService writes it, then saved by the logger
        SummaryData s = new SummaryData();
        s.timestamp = 1790000000000L;
        s.logging = true;
        SummaryDao.insertSummary(ctx, s);
        // findLoggingSummary returns the row still marked as logging; its id equals the one
        // insertSummary wrote back into s.
        long id = SummaryDao.findLoggingSummary(ctx).id;
        assertEquals(s.id, id);
        NmeaDatabase.saveSentences(ctx, new ArrayList<>(Arrays.asList("$A", "$B", "$C")), id);
        s.logging = false;
        s.description = "walk";
        // Saving the session with logging false leaves no row marked as logging, which is why the
        // id checked below is 0.
        SummaryDao.updateSummary(ctx, s);

        SummaryData older = new SummaryData();
        older.timestamp = 1780000000000L;
        SummaryDao.insertSummary(ctx, older);
        NmeaDatabase.saveSentences(ctx, new ArrayList<>(Arrays.asList("$D")), older.id);

        assertEquals(0, SummaryDao.findLoggingSummary(ctx).id);
        SummaryData read = SummaryDao.querySummary(ctx, "nmea.db", "where summary.id=" + id, "", "", "");
        assertEquals("walk", read.description);
        // endTime of the queried summary holds the number of sentences stored for it: 3 here.
        assertEquals(3, read.endTime);   // sentence count
        assertEquals(Arrays.asList("$A", "$B", "$C"),
                NmeaDatabase.querySentences(ctx, "", "", "where summary_id=" + id, "order by id"));

        // The range is ordered by timestamp, so the older session is first and s is last, whatever
        // the insert order.
        SummaryRange range = DbTools.getSummaryRange(ctx, "nmea.db");
        assertEquals(2, range.recordCount);
        assertEquals(older.timestamp, range.first.timestamp);
        assertEquals(s.timestamp, range.last.timestamp);
        // A null second argument still yields text whose last line is the record count.
        assertTrue(SummaryRange.describe(ctx, null, range).endsWith("Number of records : 2"));

        // Removes the summaries and their sentences but keeps the schema at version 2.
        DbTools.clearRecords(ctx);
        assertNull(DbTools.getSummaryRange(ctx, "nmea.db"));
        assertEquals(0, TableOps.countRows(ctx, "nmea.db", "sentence", ""));
        assertEquals(2, BuildUpgrader.getVersion(ctx, "nmea.db"));
    }
}
