/*
 * isDarkTheme always returns false, so EdgeToEdge always passes true to
 * setAppearanceLightStatusBars.
 */
package app.ui;

import android.app.Activity;

public abstract class ThemeUtil {

    public static boolean isDarkTheme(Activity activity) {
        return false;
    }
}
