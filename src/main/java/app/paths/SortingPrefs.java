package app.paths;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sort settings kept in the private "pref" file.
 */
public abstract class SortingPrefs {


    public static boolean isSortingAscending(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The key must stay exactly as written, or saved values are lost. The default is true.
        boolean s = pref.getBoolean("SortingAssending", true);
        return s;
    }


    public static int getSortingPref(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        int index = pref.getInt("SortingPref", 0);
        return index;
    }


    public static void setSortingPref(Context ctx, int i) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // commit writes to disk synchronously on the calling thread.
        pref.edit().putInt("SortingPref", i).commit();
    }


    public static void setSortingAscending(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        pref.edit().putBoolean("SortingAssending", b).commit();
    }
}
