/*
 * Lets an activity draw behind the system bars. The view with id main is padded for the side and
 * bottom bars and any display cutout, and the view with id appbar takes the status-bar height as
 * top padding. Later steps override earlier ones: the transparent status bar color is replaced by
 * colorPrimaryDark, and on M and newer the system UI visibility flags are reset to 0.
 */
package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.norritec.nmeatools.R;

public abstract class EdgeToEdgeHelper {
    public static void setupEdgeToEdge(Activity activity){
        // Without a main view it returns before any listener or color is set. appbar is not
        // checked and must exist once insets arrive.
        if (activity.findViewById(R.id.main)==null){return;}
        // Pad the content for the bar insets and the app bar for the top inset
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(R.id.main), (v, insets) -> {
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Top padding stays 0 so that the app bar, not the content, absorbs the status bar.
            v.setPadding(barInsets.left, 0, barInsets.right, barInsets.bottom);
            Insets topInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            activity.findViewById(R.id.appbar).setPadding(0, topInsets.top, 0, 0);
            // CONSUMED keeps the insets from reaching child views, so they do not pad a second
            // time.
            return WindowInsetsCompat.CONSUMED;
        });
        //Make status bar and navigation bar transparent
        Window window = activity.getWindow();
        window.setStatusBarColor (activity.getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        WindowCompat.getInsetsController(activity.getWindow(),activity.getWindow().getDecorView()).setAppearanceLightStatusBars(!ThemeHelper.isDarkTheme(activity));

        int sdk = android.os.Build.VERSION.SDK_INT;
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        if (sdk >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
        WindowCompat.getInsetsController(activity.getWindow(),activity.getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        if (sdk >= Build.VERSION_CODES.Q) {
            // From Q on, this stops the system drawing a contrast scrim behind the navigation bar.
            activity.getWindow().setNavigationBarContrastEnforced(false);
        }
    }
}
