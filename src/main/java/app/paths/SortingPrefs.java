/*
 * Reads and writes two sort settings under fixed keys: a sort choice index and an ascending flag.
 * Missing values default to index 0 and ascending order.
 */
package app.paths;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sort settings kept in the private "pref" file.
 */
public abstract class SortingPrefs {


    public static boolean isSortingAscending(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The key spelling "SortingAssending" must match the one in setSortingAscending, or the
        // stored value is not found.
        return pref.getBoolean("SortingAssending", true);
    }


    public static int getSortingPref(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getInt("SortingPref", 0);
    }


    public static void setSortingPref(Context ctx, int i) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // commit writes synchronously and returns only after the preferences file is saved.
        pref.edit().putInt("SortingPref", i).commit();
    }


    public static void setSortingAscending(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        pref.edit().putBoolean("SortingAssending", b).commit();
    }
}
