/*
 * SQLiteOpenHelper subclass whose onCreate runs the SQL in createSql when a new database file is
 * created, and does nothing if that string is empty. Version upgrades do nothing, and execSql runs
 * any statement on a given connection.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// open helper for database. created via SQLiteOpenHelper extend
public class NmeaOpenHelper extends SQLiteOpenHelper {
    public String createSql = "";

    public NmeaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (createSql.isEmpty()) return;
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // nothing to do
    }
}
