package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's two preference files: "pref" (app and connection settings) and "prefSet" (Myapp
 * settings).
 */
public abstract class PreferenceHelper {
    static final String[] prefFiles = {"pref", "prefSet"};

    /**
     * Removes every preference of both files.
     */
    public static void clear(Context context) {
        for (String name : prefFiles) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * One "key = value" line per preference of both files, keys in order.
     */
    public static String getSummary(Context context) {
        StringBuilder sb = new StringBuilder();
        for (String name : prefFiles) {
            SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            Map<String, ?> all = new TreeMap<String, Object>(pref.getAll());
            for (Map.Entry<String, ?> e : all.entrySet()) {
                sb.append(e.getKey() + " = " + e.getValue() + "\r\n");
            }
        }
        return sb.toString();
    }
}
