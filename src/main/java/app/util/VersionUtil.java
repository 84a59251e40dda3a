/*
 * Tells whether the device runs API level 23 (Marshmallow) or newer.
 */
package app.util;

import android.os.Build;

public abstract class VersionUtil {
    public static boolean isAtLeastMarshmallow() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
}
