/*
 * Reports whether the activity uses a dark theme; here it always answers false.
 */
package app.util;

import android.app.Activity;

public abstract class ThemeHelper {
    public static boolean isDarkTheme(Activity activity){
        return false;
    }
}
