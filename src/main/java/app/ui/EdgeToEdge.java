package app.ui;

import android.app.Activity;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.norritec.nmeatools.R;

/**
 * Provides utility methods for enabling edge-to-edge UI layout and adjusting system bars
 * according to the current theme.
 */
public abstract class EdgeToEdge {

    /**
     * Enables edge-to-edge mode for an activity and adjusts system bar colors based on the current theme.
     *
     * @param activity The activity to apply edge-to-edge settings to.
     */
    public static void applyEdgeToEdge(Activity activity) {
        // If no root view with id "root", exit early
        if (activity.findViewById(R.id.root) == null) {
            // Without a root view nothing is padded and no window or bar settings change either.
            return;
        }

        // Apply window insets listener to adjust padding for system bars
        ViewCompat.setOnApplyWindowInsetsListener(
                activity.findViewById(R.id.root),
                (v, windowInsets) -> {
                    // Adjust padding for system bars and display cutout areas
                    Insets systemBars = windowInsets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                                    | WindowInsetsCompat.Type.displayCutout()
                    );
                    // Top padding stays zero so the root reaches the top edge; left, right and
                    // bottom keep content clear of system bars and cutouts.
                    v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);

                    // Adjust top padding of the toolbar
                    Insets statusBarInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                    // Assumes a view with id toolbar exists; only root is checked above.
                    activity.findViewById(R.id.toolbar).setPadding(0, statusBarInset.top, 0, 0);

                    // Consumed insets are not passed on, so child views get no insets to apply
                    // themselves.
                    return WindowInsetsCompat.CONSUMED;
                }
        );

        // Make the status and navigation bars transparent
        Window w = activity.getWindow();
        w.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
        w.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));

        // Light status bar icons unless the dark theme is active
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(!ThemeUtil.isDarkTheme(activity));

        // Replaces the transparent status bar color set a few lines above; the later call wins.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(ColorIds.statusBarColor));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Resets all system UI visibility flags to zero. Where the compat controller works
            // through these flags, this also clears the light status bar setting made above, so
            // the order matters.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
        // Navigation bar icons are drawn light whatever the theme.
        windowInsetsController.setAppearanceLightNavigationBars(false);

        // Disable navigation bar contrast enforcement on Android 10 and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // Stops the system adding a contrast scrim behind the transparent navigation bar.
            activity.getWindow().setNavigationBarContrastEnforced(false);
        }
    }
}
