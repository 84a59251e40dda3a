/*
 * Lays an activity out edge to edge, but only when it has a view with id main. An insets listener
 * pads that view by the system bar and cutout insets on the left, right and bottom, and pads the
 * toolbar by the status bar height. The window's bar colors and icon styles are then set. If the
 * main view is absent, nothing changes.
 */
package app.paths;

import android.app.Activity;
import android.os.Build;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;

public abstract class EdgeToEdgeHelper {


    // edge to edge implementation
    public static void applyEdgeToEdge(Activity activity) {

        if (activity.findViewById(IdRes.main) != null) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(IdRes.main), (v, insets) -> {
                // The top inset is left out here because the toolbar takes the status bar height
                // instead. For example, insets of left 0, top 63, right 0 and bottom 48 give the
                // main view padding 0,0,0,48 and the toolbar a top padding of 63.
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                // Apply the insets paddings to the view.
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);


                Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                activity.findViewById(IdRes.toolbar).setPadding(0, statusBars.top, 0, 0);

                // Return CONSUMED so the window insets are not
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });


            // The status bar is made transparent here and then set to colorStatusBar below, so the
            // later solid color is the one that stays; the navigation bar stays transparent.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));

            // StatusBarStyle.useLightStatusBar returns false, so this passes true and the status
            // bar icons are drawn dark.
            WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightStatusBars(!StatusBarStyle.useLightStatusBar(activity));


            int osVersion = Build.VERSION.SDK_INT;

            // solid status bar color; system UI flags are cleared on API 23+
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(ColorRes.colorStatusBar));
            if (osVersion >= 23) {
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }

            WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).setAppearanceLightNavigationBars(false);

            // only supported on API 29 or later
            if (osVersion >= 29) {
                // Stops the system from drawing a contrast scrim behind the transparent navigation
                // bar.
                activity.getWindow().setNavigationBarContrastEnforced(false);
            }

        }
    }
}
