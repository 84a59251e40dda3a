package app.paths;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sort settings kept in the "pref" file, with mode 0 (private).
 */
public abstract class SortingPrefs {


    public static boolean isSortingAscending(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", 0); // 0 - for private  mode
        // The key must stay exactly as written, or saved values are lost. The default is true.
        boolean s = pref.getBoolean("SortingAssending", true);
        return s;
    }


    public static int getSortingPref(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", 0); // 0 - for private  mode
        int index = pref.getInt("SortingPref", 0);
        return index;
    }


    public static void setSortingPref(Context ctx, int i) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", 0); // 0 - for private  mode
        // commit writes to disk synchronously on the calling thread.
        pref.edit().putInt("SortingPref", i).commit();
    }


    public static void setSortingAscending(Context ctx, boolean b) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", 0); // 0 - for private  mode
        pref.edit().putBoolean("SortingAssending", b).commit();
    }
}
