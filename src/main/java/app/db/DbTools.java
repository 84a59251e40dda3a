/*
 * Static helpers around the app's SQLite file "nmea.db". They empty the summary and sentence
 * tables, list the tables and columns of any database file given by path, and check that a file in
 * the app's database folder has the build, summary and sentence tables with the columns the app
 * reads. They also create the tables, seed one build row, and report the earliest and latest
 * summary rows. isValidDatabase builds on getTableNames and getColumnNames, each of which opens
 * its own read-only connection and closes it before returning.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.data.SummaryData;

import java.util.ArrayList;

import app.util.AppUtils2;
import build.summary.BuildRecord;
import build.summary.SummaryRange;

public abstract class DbTools {

    /**
     * Deletes every row whose id is above zero from both summary and sentence; the table
     * definitions stay in place.
     */
    public static void clearRecords(Context ctx) {
        TableOps.deleteRows(ctx, "nmea.db", "summary", " id > 0");
        TableOps.deleteRows(ctx, "nmea.db", "sentence", " id > 0");
    }


    public static ArrayList<String> getColumnNames(Context context, String dbpath, String tablename) {
        ArrayList<String> names = new ArrayList<>();
        if (dbpath == null || dbpath.isEmpty()) {
            return names;
        }

        String sql = "PRAGMA table_info( " + tablename + " )";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
            if (db == null) return names;

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    names.add(name);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // on error, return the names read so far
        } finally {
            // The cursor and the connection are closed on every path, including after an
            // exception, so no handle outlives the call.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return names;
    }


    /**
     * Lists names from sqlite_master rows of type 'table', so views and indexes are left out;
     * empty paths and errors are handled the same way as in getColumnNames.
     */
    public static ArrayList<String> getTableNames(Context context, String dbpath) {
        ArrayList<String> names = new ArrayList<>();
        if (dbpath == null || dbpath.isEmpty()) {
            return names;
        }

        String sql = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' ";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READONLY);
            if (db == null) return names;

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    names.add(name);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // on error, return the names read so far
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return names;
    }


    /**
     * The file is looked up in the same folder as nmea.db, so databasename is a bare file name
     * such as "backup.db". A missing or unreadable file yields an empty table list and so false.
     * Otherwise the method returns false at the first missing piece: any of the three tables, then
     * the required columns of build, summary and sentence in that order. Names compare without
     * case, and extra tables or columns do not fail the check.
     */
    public static boolean isValidDatabase(Context context, String databasename) {
        boolean valid1 = false;
        boolean valid2 = false;
        boolean valid3 = false;

        String dbpath = context.getDatabasePath("nmea.db").getParent() + "/" + databasename;
        ArrayList<String> tables = DbTools.getTableNames(context, dbpath);

        String[] table_names = {"build", "summary", "sentence"};
        valid1 = AppUtils2.containsAllIgnoreCase(tables, table_names);
        if (valid1 == false) return false;


        ArrayList<String> col_build = DbTools.getColumnNames(context, dbpath, "build");
        String[] col_build_names = {BuildTable.fld_id, BuildTable.fld_buildnum};
        valid1 = AppUtils2.containsAllIgnoreCase(col_build, col_build_names);
        if (valid1 == false) return false;


        ArrayList<String> col_summary = DbTools.getColumnNames(context, dbpath, "summary");
        String[] col_summary_names = {"id", "STARTTIME_MS", "STARTTIME", "LOGGING", "NAME"};
        valid2 = AppUtils2.containsAllIgnoreCase(col_summary, col_summary_names);
        if (valid2 == false) return false;


        ArrayList<String> col_sentence = DbTools.getColumnNames(context, dbpath, "sentence");
        String[] col_sentence_names = {"id", "NMEA", "summary_id"};
        valid3 = AppUtils2.containsAllIgnoreCase(col_sentence, col_sentence_names);
        if (valid3 == false) return false;

        return true;
    }


    /**
     * The tables are created first because the count below reads the build table. Only when build
     * has no row with id above zero is one row inserted, carrying BuildUpgrader.defaultVersion, so
     * repeated calls do not add duplicates.
     */
    public static void initDatabase(Context ctx) {
        NmeaDatabase.createTables(ctx);
        SummaryDao.initTables(ctx);
        BuildTable.createTable(ctx);

        int count = TableOps.countRows(ctx, "nmea.db", "build", " where id>0 ");
        if (count == 0) {
            BuildRecord buildRecord = new BuildRecord();
            buildRecord.buildNum = BuildUpgrader.defaultVersion;
            BuildTable.insertBuild(ctx, buildRecord);
        }

    }


    // get the summary range in database for display
    // return null if there is no record in database
    public static SummaryRange getSummaryRange(Context context, String dbname) {
        // recordCount is the number of summary rows with id above zero. first and last are the
        // rows with the smallest and largest STARTTIME_MS, each fetched by a one-row ordered query
        // over the open connection. With three rows timed 10, 20 and 30, first is the 10 row and
        // last is the 30 row.
        ArrayList<SummaryData> al = new ArrayList<>();

        //1.open database. Nothing is found ,just return null
        NmeaOpenHelper helper = new NmeaOpenHelper(context, dbname, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) return null;

        //2.get record count. If no records in database , just return null
        int count = TableOps.countRows(context, dbname, "summary", "where id>0");
        if (count == 0) {
            helper.close();
            db.close();
            return null;
        }

        // 3. get first timestamp
        SummaryRange summaryRange = new SummaryRange();
        summaryRange.recordCount = count;
        al = SummaryDao.querySummaries(context, db, "", "order by STARTTIME_MS ASC", "limit 1", "");
        if (al.size() != 0)
            summaryRange.first = al.get(0);

        al = SummaryDao.querySummaries(context, db, "", "order by STARTTIME_MS DESC", "limit 1", "");
        if (al.size() != 0)
            summaryRange.last = al.get(0);

        // The helper and the connection are closed before returning on both the empty path and the
        // filled path.
        helper.close();
        db.close();
        return summaryRange;
    }

}
