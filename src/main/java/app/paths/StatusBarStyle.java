/*
 * Always answers false, so EdgeToEdgeHelper draws dark status bar icons.
 */
package app.paths;

import android.app.Activity;

public abstract class StatusBarStyle {


    public static boolean useLightStatusBar(Activity activity){
        return false;
    }

}
