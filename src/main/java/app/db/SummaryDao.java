package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.data.SummaryData;

import java.util.ArrayList;

import app.util.Logger;

/**
 * Static access to the summary table in nmea.db.
 */
public abstract class SummaryDao {
    public static void initTables(Context ctx) {
        createSummaryTable(ctx);
    }


    //  create summary table. It is used by all the other functions
    public static void createSummaryTable(Context context) {
        String tbl_name = "summary";
        // IF NOT EXISTS leaves an existing table unchanged, so this adds no column to an older
        // table.
        String sql = "CREATE TABLE IF NOT EXISTS " + tbl_name + "(";
        sql += "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += "STARTTIME_MS DOUBLE, ";
        sql += "STARTTIME TEXT, ";
        sql += "LOGGING INTEGER)";

        NmeaOpenHelper helper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            helper.execSql(db, sql);
            helper.close();
            db.close();
        }
    }


    // insert a record into summary table
    public static boolean insertSummary(Context context, SummaryData r) {
        String table = "summary";
        NmeaOpenHelper helper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues cv = new ContentValues();
            cv.put("STARTTIME_MS", r.timestamp);
            // STARTTIME is built from getFileNameTimestamp(), while readSummary puts that column
            // into title.
            cv.put("STARTTIME", r.getFileNameTimestamp());
            // Stored as 1 or 0; readSummary treats only 1 as true.
            cv.put("LOGGING", (r.logging) ? 1 : 0);
            cv.put("NAME", r.description);

            long id = db.insert(table, null, cv);
            r.id = id;
            helper.close();
            db.close();

            Logger.warning("nmea", "DB_summary : insert_record : " + r.id);

            // insert gives -1 when the row was not written.
            return id != -1;
        }

        return false;
    }


    // find summary record with logging flag = true.
    // 0 = false , 1 = true.
    // if nothing found, all zeros object is returned.
    public static SummaryData findLoggingSummary(Context context) {

        SummaryData rec = new SummaryData();

        String where = " where LOGGING=1";

        ArrayList<SummaryData> al = queryDbSummaries(context, "nmea.db", where, "", "", "");
        if (al.size() == 0) {
            return rec;
        }
        rec = al.get(0);
        return rec;
    }


    // read a summary record from cursor
    public static SummaryData readSummary(Cursor cursor) {
        SummaryData record = new SummaryData();

        record.id = cursor.getLong(cursor.getColumnIndex("id"));
        record.timestamp = cursor.getLong(cursor.getColumnIndex("STARTTIME_MS"));
        record.title = cursor.getString(cursor.getColumnIndex("STARTTIME"));
        record.logging = (1 == cursor.getInt(cursor.getColumnIndex("LOGGING")));
        record.description = cursor.getString(cursor.getColumnIndex("NAME"));

        //this column may not exist
        int temp_index = cursor.getColumnIndex("mycount");
        if (temp_index != -1) {
            // mycount is the per-summary sentence count produced by querySummaries; it is kept in
            // endTime.
            record.endTime = cursor.getLong(temp_index);
        }

        return record;
    }


    // perform summary query using existing open SQLiteDatabase
    public static ArrayList<SummaryData> querySummaries(Context context, SQLiteDatabase db, String where, String order, String limit, String groupby
    ) {
        ArrayList<SummaryData> summaries = new ArrayList<>();
        if (db == null) return summaries;
        try {
            //get the sentence count of each summary record. Left outer join is used on sentence table.
            String sql = "SELECT summary.id ,summary.STARTTIME_MS ,summary.STARTTIME ,summary.LOGGING ,summary.NAME ,COUNT(sentence.id) as mycount FROM summary ";
            // The LEFT JOIN keeps summaries that have no sentences, and COUNT(sentence.id) gives 0
            // for them.
            sql += " LEFT JOIN sentence ";
            sql += " ON summary.id=sentence.summary_id  ";
            sql += where + "  ";
            // Grouping by summary.id yields one row per summary.
            sql += "group by summary.id  ";
            sql += order + "  ";
            sql += limit + "  ";
            sql += groupby + " ";

            Cursor cursor = null;
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    SummaryData record = readSummary(cursor);
                    summaries.add(record);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Logger.info("nmea", e.getMessage());
        }

        return summaries;
    }


    // query summary tables and get an ArrayList containing all the SummaryData.
    // limit statement is just a string. ex : " limit 1 " -> this query will return only 1 record
    // Left Join is used here.
    // On empty database, an empty list is returned.
    public static ArrayList<SummaryData> queryDbSummaries(Context context, String dbname, String where, String order, String limit, String groupby
    ) {
        ArrayList<SummaryData> summaries = new ArrayList<>();
        NmeaOpenHelper helper = new NmeaOpenHelper(context, dbname, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (null != db) {
            summaries = querySummaries(context, db, where, order, limit, groupby);
            helper.close();
            db.close();
        }

        return summaries;
    }


    // query summary tables and get the first SummaryData.
    public static SummaryData querySummary(Context context, String dbname, String where, String order, String limit, String groupby) {
        ArrayList<SummaryData> al;
        al = queryDbSummaries(context, dbname, where, order, limit, groupby);
        if (al.size() == 0) {
            return new SummaryData();
        }
        return al.get(0);
    }


    // update record in summary table.
    public static boolean updateSummary(Context ctx, SummaryData r) {
        String table = "summary";

        //1.open database
        NmeaOpenHelper helper = new NmeaOpenHelper(ctx, "nmea.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            return false;
        }

        //2.update row
        ContentValues cv = new ContentValues();
        cv.put("STARTTIME_MS", r.timestamp);
        cv.put("STARTTIME", r.getFileNameTimestamp());
        cv.put("LOGGING", (r.logging) ? 1 : 0);
        cv.put("NAME", r.description);

        int nRows = db.update(table, cv, "id=" + r.id, null);

        //3.after update , just close helper and db
        helper.close();
        db.close();
        Logger.warning("nmea", "DB_summary : update id=: " + r.id + ", rows affected=" + nRows);


        return true;
    }
}
