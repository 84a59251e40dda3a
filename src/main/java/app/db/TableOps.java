/*
 * Runs generic SQL on any table of any database file the caller names: delete all rows, delete by
 * condition or by id, count rows, and add a column. Each call opens its own NmeaOpenHelper and
 * closes the database before returning. The table name and clauses are pasted into the SQL text as
 * given, and deleteRows and countRows expect the condition in different forms.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import app.util.Logger;

abstract public class TableOps {

    /**
     * Clear all records from table
     */
    public static void clearTable(Context context, String db_name, String table_name) {
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db == null) return;

        // DELETE without WHERE keeps the table itself. With AUTOINCREMENT, new ids continue after
        // the old maximum.
        String clear_table = String.format("DELETE FROM %s ", table_name);
        my_sql_openhelper.execSql(db, clear_table);
        db.close();
    }

    /**
     * Delete table row using where clause
     */
    public static void deleteRows(Context context, String db_name, String table_name, String where_clause) {
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db == null) return;

        // where_clause is the bare condition, because WHERE is added here: "summary_id=3" gives
        // DELETE FROM sentence WHERE summary_id=3.
        String sql = String.format("DELETE FROM %s WHERE %s", table_name, where_clause);
        my_sql_openhelper.execSql(db, sql);
        db.close();
    }

    /**
     * Delete a table row by ID PK
     */
    public static void deleteById(Context context, String db_name, String table_name, long row_id) {
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db == null) return;

        String sql = String.format("DELETE FROM %s WHERE ID=%d", table_name, row_id);
        my_sql_openhelper.execSql(db, sql);
        db.close();
    }

    /**
     * Count the records matching the given where clause
     */
    public static int countRows(Context context, String db_name, String table_name, String where_clause) {
        int result = 0;
        SQLiteOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = my_sql_openhelper.getReadableDatabase();
        if (db == null) return result;

        try {
            // Here where_clause must include the WHERE keyword, or be empty to count every row:
            // "WHERE summary_id=3" counts the rows of one summary.
            String select_query = "SELECT count(*) FROM " + table_name + " " + where_clause;

            Cursor mcursor = db.rawQuery(select_query, null);
            if (mcursor.moveToFirst()) {
                // count(*) is read as a long and narrowed to int. On error the result stays 0
                // after the message is shown and logged.
                result = (int) mcursor.getLong(0);
            }
            mcursor.close();
        } catch (Exception exp) {
            Toast.makeText(context, exp.getMessage(), Toast.LENGTH_LONG).show();
            Logger.info("nmea", exp.getMessage());
        }
        my_sql_openhelper.close();
        db.close();
        return result;
    }


    public static void addColumn(Context context, String db_name, String table_name, String def) {
        NmeaOpenHelper my_sql_openhelper = new NmeaOpenHelper(context, db_name, null, 1);
        SQLiteDatabase db = my_sql_openhelper.getWritableDatabase();
        if (db == null) return;

        String sql = "alter table " + table_name + " add column " + def;    //def = "summary_id INTEGER DEFAULT -1"

        // SQLite fills the new column with its default in existing rows, so old sentence rows get
        // summary_id -1.
        my_sql_openhelper.execSql(db, sql);
        my_sql_openhelper.close();
        db.close();
    }
}
