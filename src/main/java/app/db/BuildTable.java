/*
 * Keeps a one-row build table in nmea.db that records which schema build the stored data is at.
 * Every method opens its own NmeaOpenHelper, runs one statement and closes both the helper and the
 * database before returning. createTable must run before the others. readBuild returns a record
 * with id -1 when no row exists or the query fails, and insertBuild writes the new row id back
 * into the record. updateBuild needs that id to change the row, and BuildUpgrader reads the build
 * through readBuild and saves the new number through updateBuild.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;
import build.summary.BuildRecord;

public abstract class BuildTable {
    public static String table_name = "build";
    public static String fld_id = "id";
    public static String fld_buildnum = "BUILD_NUM";    //this stores the build version (number)


    /**
     * Create new table : build to store build number
     */
    public static void createTable(Context context) {
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        // With a null database the method returns at once, so the table is not created and the
        // caller gets no signal.
        if (db == null) return;

        my_sql_openhelper.execSql(db, "CREATE TABLE IF NOT EXISTS " + table_name + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                fld_buildnum + " INTEGER DEFAULT 0 " +
                ")");
        my_sql_openhelper.close();
        db.close();
    }

    /**
     * Insert a build record and store the new row id in it
     */
    public static void insertBuild(Context context, BuildRecord record) {
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db == null) return;

        ContentValues cv = new ContentValues();
        cv.put(fld_buildnum, record.buildNum);

        // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the record marked
        // as not stored, and updateBuild then refuses it.
        record.id = db.insert(table_name, null, cv);
        my_sql_openhelper.close();
        db.close();
        Logger.warning("nmea", "Insert build : " + record.buildNum + ", id=" + record.id);

    }

    /**
     * Query the latest build number.
     */
    public static BuildRecord getLatestBuild(Context context) {

        return readBuild(context, "nmea.db");
    }

    /**
     * Read default build record
     */
    public static BuildRecord readBuild(Context context, String db_name) {
        BuildRecord record = new BuildRecord();
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = my_sql_openhelper.getReadableDatabase();
        if (db == null) return record;

        try {
            // There is no ORDER BY, so the result is only well defined while the table holds a
            // single row.
            String select_query = "SELECT  *  from " + table_name + " limit 1 ";

            Cursor mcursor = db.rawQuery(select_query, null);
            if (mcursor.moveToFirst()) {       //query has record
                int idx_id =  mcursor.getColumnIndex(fld_id);
                int idx_buildnum =  mcursor.getColumnIndex(fld_buildnum);
                record.id = mcursor.getLong(idx_id);
                record.buildNum = mcursor.getInt(idx_buildnum);
            }
            mcursor.close();
        } catch (Exception exp) {
            // A missing table or column lands here, and the record keeps id -1 and buildNum 0,
            // which BuildUpgrader.getVersion reads as version 1.
            Logger.info("nmea", exp.getMessage());
        }
        my_sql_openhelper.close();
        db.close();
        return record;
    }

    /**
     * Update build info
     */
    public static boolean updateBuild(Context context, BuildRecord record) {
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, "nmea.db", null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db == null) return false;

        int rows_affected;
        if (record.id == -1) {  //-1 = no record in database yet
            my_sql_openhelper.close();
            db.close();
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put(fld_buildnum, record.buildNum);
        // The row is chosen by id. rows_affected is 0 when no row has that id, yet true is still
        // returned, so true means only that an update was attempted.
        rows_affected = db.update(table_name, cv, "id=" + record.id, null);
        my_sql_openhelper.close();
        db.close();
        Logger.warning("nmea", "Update build : " + record.buildNum + ", id=" + record.id + ", rows affected=" + rows_affected);
        return true;
    }
}
