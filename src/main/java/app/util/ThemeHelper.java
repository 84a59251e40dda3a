package app.util;

import android.app.Activity;

public abstract class ThemeHelper {
    public static boolean isDarkTheme(Activity activity){
        boolean isDarkTheme = false;
        // Always returns false, whatever the activity.
        return isDarkTheme;
    }
}
