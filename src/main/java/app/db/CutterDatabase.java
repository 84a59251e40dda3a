/*
 * Stores NMEA sentences and cut records in cutter.db, a separate file from nmea.db, in two tables:
 * sentence (id, NMEA, DATETIME) and cutter_tbl. createTables must run first, and resetDatabase
 * deletes the file and calls it again. The insert methods take an already open database from the
 * caller and write a whole list inside one transaction. The load methods open their own helper,
 * read a page of rows with LIMIT and OFFSET, and close it. querySentences also works on the
 * caller's database and leaves it open.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.norritec.act_cutter.CutData;
import com.norritec.act_cutter.CutSentenceData;
import app.util.Logger;

import java.io.File;
import java.util.ArrayList;

import app.util.FileUtils;

public abstract class CutterDatabase {

    /**
     * Save/Insert records to sqlite table named "cutter_tbl"
     *
     * @param db      sqlite database
     * @param cutlist array list of CutData objects
     */
    public static void insertCutData(SQLiteDatabase db, ArrayList<CutData> cutlist) {
        // Columns are filled from the fields: SENTENCE_ID from firstSentenceId, DATETIME from
        // dateTime, LAT from latitudeE7, LNG from longitudeE7. loadCutData reads them back with the
        // same mapping, so both must change together.
        String sql = "insert into cutter_tbl (SENTENCE_ID,DATETIME ,LAT, LNG) values(?,?,?,?)";

        // The statement is compiled once and rebound for every element, so the whole list is
        // written through one prepared statement.
        SQLiteStatement statement = db.compileStatement(sql);
        // All rows commit together. If any execute throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back every row of this call. An empty list commits nothing.
        db.beginTransaction();

        try {
            for (int i = 0; i < cutlist.size(); i++) {
                CutData cd = cutlist.get(i);
                // clearBindings drops the previous element's values before the four new ones are
                // bound.
                statement.clearBindings();
                statement.bindLong(1, cd.firstSentenceId);
                statement.bindLong(2, cd.dateTime);
                statement.bindLong(3, cd.latitudeE7);
                statement.bindLong(4, cd.longitudeE7);

                statement.execute();
            }
            statement.close();
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    /**
     * Save/Insert NMEA records to sqlite table named "sentence"
     *
     * @param db  sqlite database
     * @param arr array list of sentences
     */
    public static void insertSentences(SQLiteDatabase db, ArrayList<String> arr) {
        // Only NMEA is written: id is assigned by AUTOINCREMENT and DATETIME stays NULL.
        String sql = "insert into sentence (NMEA) values(?)";

        SQLiteStatement statement = db.compileStatement(sql);
        // The same one-transaction rule as in insertCutData applies: a failure on any sentence
        // discards the whole list.
        db.beginTransaction();

        try {
            for (int i = 0; i < arr.size(); i++) {
                String s = arr.get(i);
                statement.clearBindings();
                statement.bindString(1, s);
                statement.execute();
            }
            statement.close();
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }


    }

    /**
     * Both tables live in cutter.db. Because of IF NOT EXISTS, calling this again keeps the
     * existing tables and rows.
     */
    public static void createTables(Context context) {
        createSentenceTable(context);
        createCutterTable(context);
    }

    /**
     * Create cutter.db table
     */
    public static void createCutterTable(Context context) {
        Logger.error("nmea", "");
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "cutter.db", null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db != null) {

            String sql = "CREATE TABLE IF NOT EXISTS cutter_tbl" +
                    "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SENTENCE_ID INTEGER, " +
                    "DATETIME INTEGER, " +
                    "LAT  INTEGER, " +
                    "LNG  INTEGER" +
                    ")";
            my_sql_openhelper.execSql(db, sql);

            my_sql_openhelper.close();
            db.close();
        }
    }

    /**
     * Create sentence table for storing the NMEA data
     *
     * @param context context used to access database
     */
    public static void createSentenceTable(Context context) {
        Logger.error("nmea", "");
        // This sentence table is in cutter.db, not the nmea.db table of the same name that
        // NmeaDatabase creates. It has a DATETIME column but no summary_id.
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "cutter.db", null, 1);

        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db != null) {

            String sql = "CREATE TABLE IF NOT EXISTS sentence" +
                    "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "NMEA TEXT, " +
                    "DATETIME double" +
                    ")";
            my_sql_openhelper.execSql(db, sql);

            my_sql_openhelper.close();
            db.close();
        }
    }


    //=========================================================== Load cut data from cutter_tbl
    public static ArrayList<CutData> loadCutData(Context context, int limit, long offset) {
        ArrayList<CutData> cutlist = new ArrayList<>();
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "cutter.db", null, 1);

        SQLiteDatabase db = my_sql_openhelper.getReadableDatabase();
        if (db != null) {
            String limit_offset_clause = "";
            // The clause is added only when limit is nonzero. For example, (0, 0) loads every
            // row, (50, 0) rows 1 to 50 and (50, 100) rows 101 to 150.
            if (limit != 0) {
                limit_offset_clause = String.format(" limit %d offset %d", limit, offset);
            }

            try {
                String select_query = "SELECT * FROM cutter_tbl";
                select_query += limit_offset_clause;
                Cursor mcursor = db.rawQuery(select_query, null);

                // moveToFirst is false on an empty table or when the offset is past the end, and
                // then the empty list is returned.
                if (mcursor.moveToFirst()) {
                    do {
                        CutData cd = new CutData();
                        // The row id goes to id, and the other columns follow the
                        // mapping used by insertCutData.
                        cd.id = mcursor.getLong(mcursor.getColumnIndex("id"));
                        cd.firstSentenceId = mcursor.getLong(mcursor.getColumnIndex("SENTENCE_ID"));
                        cd.dateTime = mcursor.getLong(mcursor.getColumnIndex("DATETIME"));
                        // LAT and LNG are read as int, so values written by insertCutData come
                        // back unchanged only while they fit in 32 bits.
                        cd.latitudeE7 = mcursor.getInt(mcursor.getColumnIndex("LAT"));
                        cd.longitudeE7 = mcursor.getInt(mcursor.getColumnIndex("LNG"));

                        cutlist.add(cd);
                    } while (mcursor.moveToNext());
                }

                mcursor.close();

            } catch (Exception exp) {
                // A failed query, such as one on a missing table, is only logged, and the rows
                // read up to that point are returned.
                Logger.info("nmea", exp.getMessage());
            }
            my_sql_openhelper.close();
            db.close();
        }

        return cutlist;
    }

    /**
     * Load sentence from the sentence table
     */
    public static ArrayList<CutSentenceData> loadSentences(Context context, int limit, long offset) {
        ArrayList<CutSentenceData> arr = new ArrayList<>();
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "cutter.db", null, 1);

        SQLiteDatabase db = my_sql_openhelper.getReadableDatabase();
        if (db != null) {
            // Unlike in loadCutData, the clause is always added, so limit 0 returns no rows; in
            // SQLite a negative limit means no upper bound. For example, (20, 40) returns rows 41
            // to 60.
            String limit_offset_clause = String.format(" limit %d offset %d", limit, offset);

            try {
                String select_query = "SELECT * FROM sentence";
                select_query += limit_offset_clause;
                Cursor mcursor = db.rawQuery(select_query, null);

                if (mcursor.moveToFirst()) {
                    do {
                        CutSentenceData data = new CutSentenceData();
                        // position takes the row id, so it continues across pages: when ids have
                        // no gaps, the first row of page (20, 40) has position 41.
                        data.position = mcursor.getLong(mcursor.getColumnIndex("id"));
                        data.text = mcursor.getString(mcursor.getColumnIndex("NMEA"));
                        arr.add(data);
                    } while (mcursor.moveToNext());
                }

                mcursor.close();

            } catch (Exception exp) {
                Logger.info("nmea", exp.getMessage());
            }
            my_sql_openhelper.close();
            db.close();
        }

        return arr;
    }

    /**
     * Search sentence using a where clause statement
     */
    public static ArrayList<CutSentenceData> querySentences(Context context, SQLiteDatabase db, String table, String cols, String where_clause) {
        ArrayList<CutSentenceData> arr = new ArrayList<>();

        // The database belongs to the caller: it is neither opened nor closed here, and a null one
        // gives an empty list.
        if (db != null) {

            try {
                // The three arguments are appended as raw SQL after FROM sentence, in the order
                // table, cols, where_clause, separated by spaces. Pass an empty string for unused
                // parts: ("", "", "WHERE NMEA LIKE '$GPGGA%'") gives SELECT * FROM sentence WHERE
                // NMEA LIKE '$GPGGA%'.
                String select_query = "SELECT * FROM sentence " +
                        table + "  " +
                        cols + "  " +
                        where_clause + " ";
                Cursor mcursor = db.rawQuery(select_query, null);

                if (mcursor.moveToFirst()) {
                    do {
                        CutSentenceData data = new CutSentenceData();
                        data.position = mcursor.getLong(mcursor.getColumnIndex("id"));
                        data.text = mcursor.getString(mcursor.getColumnIndex("NMEA"));
                        arr.add(data);
                    } while (mcursor.moveToNext());
                }

                mcursor.close();

            } catch (Exception exp) {
                Logger.info("nmea", exp.getMessage());
            }

        }
        return arr;
    }


    /**
     * Delete cutter.db and recreate it
     */
    public static void resetDatabase(Context context) {
        File db = context.getDatabasePath("cutter.db");

        String filename = db.getAbsolutePath();
        // The file is deleted only if it exists. A failed delete is logged and createTables still
        // runs, and then it keeps the old tables because of IF NOT EXISTS.
        if (FileUtils.fileExists(filename)) {
            if (db.delete()) {
                Logger.debug("nmea", "Delete cutter.db success");
            } else {
                Logger.debug("nmea", "Error in deleting cutter.db");
            }
        }
        CutterDatabase.createTables(context);
    }


}
