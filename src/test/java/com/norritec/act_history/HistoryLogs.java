package com.norritec.act_history;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.norritec.data.SummaryData;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.db.BuildUpgrader;
import app.db.DbTools;
import app.db.NmeaDatabase;
import app.db.SummaryDao;

import static org.robolectric.Shadows.shadowOf;

/** Test data: logs stored in nmea.db the way the logger stores them, and a few UI steps. */
public class HistoryLogs {
    public static final String[] LOG = {
            "$GPRMC,120000.00,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*4A",
            "$GPGGA,120000.00,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*67",
            "$GPRMC,120001.00,A,4807.048,N,01131.010,E,022.4,084.4,230394,003.1,W*4D",
            "$GPGGA,120001.00,4807.048,N,01131.010,E,1,08,0.9,545.4,M,46.9,M,,*60",
            "$GPRMC,120002.00,A,4807.058,N,01131.020,E,022.4,084.4,230394,003.1,W*4C",
            "$GPGGA,120002.00,4807.058,N,01131.020,E,1,08,0.9,545.4,M,46.9,M,,*61",
            "$GPRMC,120003.00,A,4807.068,N,01131.030,E,022.4,084.4,230394,003.1,W*4F",
            "$GPGGA,120003.00,4807.068,N,01131.030,E,1,08,0.9,545.4,M,46.9,M,,*62",
            "$GPRMC,120004.00,A,4807.078,N,01131.040,E,022.4,084.4,230394,003.1,W*4E",
            "$GPGGA,120004.00,4807.078,N,01131.040,E,1,08,0.9,545.4,M,46.9,M,,*63",
    };

    /** The main screen's database setup (DbTools.initDatabase, then the v2 upgrade). */
    public static void initDatabase(Context ctx) {
        DbTools.initDatabase(ctx);
        BuildUpgrader.upgrade(ctx, "nmea.db");
    }

    /** A finished log of the first lineCount lines, stored with the logger's calls. */
    public static long addLog(Context ctx, String name, long time, int lineCount) {
        SummaryData s = new SummaryData();
        s.timestamp = time;
        s.description = name;
        SummaryDao.insertSummary(ctx, s);
        ArrayList<String> lines = new ArrayList<String>();
        for (int i = 0; i < lineCount; i++) lines.add(LOG[i] + "\r\n");
        NmeaDatabase.saveSentences(ctx, lines, s.id);
        return s.id;
    }

    /** Taps a history row and then a button of the history menu. */
    public static void openFromHistory(Activity_history history, int row, int buttonId) {
        ListView lv = history.findViewById(com.norritec.nmeatools.R.id.lv_history);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        menu.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done is true (background tasks post to it), at most 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Activity_history startHistory() {
        return Robolectric.buildActivity(Activity_history.class).setup().get();
    }
}
