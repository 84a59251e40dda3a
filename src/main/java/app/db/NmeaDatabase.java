/*
 * Reads and writes NMEA sentences in the sentence table of nmea.db, each row tagged with the id of
 * the summary it belongs to. saveSentences opens the database and hands it to insertSentences,
 * which writes the list in one transaction. loadSentences pages through the table, and
 * querySentences runs a filter built by the caller. The table as created here has only id and
 * NMEA, so BuildUpgrader.upgrade must first add the summary_id column that inserts write.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.util.Logger;

import java.util.ArrayList;

/**
 * Sentence table access for nmea.db
 */
abstract public class NmeaDatabase {

    //=========================================================== Save Sentence(s) to database


    /**
     * Save sentence records to database
     *
     * @param context          Java context
     * @param sentence_list    List of sentences
     * @param summary_table_id summary_table.id
     */
    public static void saveSentences(Context context, ArrayList<String> sentence_list, long summary_table_id) {
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();

        if (db != null) {

            // insertSentences does not close the database, so it is closed here once the insert
            // returns.
            insertSentences(context, db, sentence_list, summary_table_id);
            my_sql_openhelper.close();
            db.close();
        }
    }

    /**
     * Insert/Save NMEA records to sqlite table "sentence"
     *
     * @param db               sqlite database
     * @param sentence_list    array list of sentences
     * @param summary_table_id summary table id
     */
    public static void insertSentences(Context context, SQLiteDatabase db, ArrayList<String> sentence_list, long summary_table_id) {
        if (db == null) return;
        // summary_id is added by BuildUpgrader. On a table without that column, compileStatement
        // throws before the transaction starts.
        String sql = "insert into sentence (NMEA, summary_id) values(?,?)";

        SQLiteStatement statement = db.compileStatement(sql);
        // Every sentence in the list gets the same summary_table_id, and the rows commit together,
        // so an exception rolls back the whole list.
        db.beginTransaction();
        try {
            for (int i = 0; i < sentence_list.size(); i++) {
                String s = sentence_list.get(i);
                statement.clearBindings();
                statement.bindString(1, s);
                statement.bindLong(2, summary_table_id);
                statement.execute();
            }
            statement.close();
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    //===========================================================CREATE DATABASE AND TABLES
    public static void createTables(Context context) {
        createSentenceTable(context);
    }

    /**
     * Create sentence table for storing the NMEA data
     *
     * @param context context used to access database
     */
    public static void createSentenceTable(Context context) {
        Logger.error("nmea", "");
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "nmea.db", null, 1);

        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db != null) {

            // The table is created with only id and NMEA. BuildUpgrader later adds the summary_id
            // column through TableOps.addColumn, with default -1.
            String sql = "CREATE TABLE IF NOT EXISTS sentence" +
                    "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "NMEA TEXT" +
                    ")";
            my_sql_openhelper.execSql(db, sql);

            my_sql_openhelper.close();
            db.close();
        }
    }


    /**
     * Load sentence from the sentence table
     */
    public static ArrayList<String> loadSentences(Context context, int limit, long offset) {
        ArrayList<String> arr = new ArrayList<String>();
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "nmea.db", null, 1);

        SQLiteDatabase db = my_sql_openhelper.getReadableDatabase();
        if (db != null) {
            // The clause is always added, so limit 0 returns nothing, and in SQLite a negative
            // limit reads to the end. With no ORDER BY, (100, 200) returns rows 201 to 300 in the
            // table's scan order.
            String limit_offset_clause = String.format(" limit %d offset %d", limit, offset);

            try {
                String select_query = "SELECT * FROM sentence";
                select_query += limit_offset_clause;
                Cursor mcursor = db.rawQuery(select_query, null);

                if (mcursor.moveToFirst()) {
                    do {
                        // Only the NMEA text is returned; ids and summary_id are dropped.
                        String s = mcursor.getString(mcursor.getColumnIndex("NMEA"));
                        arr.add(s);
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

    public static ArrayList<String> querySentences(Context context, String table, String cols, String where_clause, String order_by) {
        ArrayList<String> arr = new ArrayList<String>();
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = my_sql_openhelper.getReadableDatabase();
        if (db == null) return arr;

        try {
            // The fragments are joined raw after FROM sentence in the order table, cols,
            // where_clause, order_by, and an empty string skips a part. For example, ("", "",
            // "WHERE summary_id=5", "ORDER BY id") selects the sentences of summary 5 in id order.
            String select_query = "SELECT * FROM sentence " +
                    table + "  " +
                    cols + "  " +
                    where_clause + "  " +
                    order_by + " ";
            Cursor mcursor = db.rawQuery(select_query, null);

            if (mcursor.moveToFirst()) {
                do {
                    String s = mcursor.getString(mcursor.getColumnIndex("NMEA"));
                    arr.add(s);
                } while (mcursor.moveToNext());
            }

            mcursor.close();

        } catch (Exception exp) {
            // Errors are only logged, and the caller gets whatever was read before the failure.
            Logger.info("nmea", exp.getMessage());
        }
        my_sql_openhelper.close();
        db.close();

        return arr;
    }




}
