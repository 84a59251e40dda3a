package app.paths;

import android.app.Activity;
import android.os.Build;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.l1_2;

public abstract class EdgeToEdgeHelper {


    // edge to edge implementation
    public static void applyEdgeToEdge(Activity activity) {

        if (activity.findViewById(IdRes.main) != null) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(IdRes.main), (v, insets) -> {
                Insets systemBars = insets.f(WindowInsetsCompat.Type.f() | WindowInsetsCompat.Type.a());
                // Apply the insets paddings to the view.
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);


                Insets ime = insets.f(WindowInsetsCompat.Type.e());
                activity.findViewById(IdRes.toolbar).setPadding(0, ime.top, 0, 0);

                // Return CONSUMED so the window insets are not
                // passed down to descendant views.
                return WindowInsetsCompat.CONSUMED;
            });


            // The transparent status bar color is overwritten below by colorStatusBar; the later
            // call wins.
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));

            l1_2.a(activity.getWindow(), activity.getWindow().getDecorView()).c(!StatusBarStyle.useLightStatusBar(activity));


            int osVersion = Build.VERSION.SDK_INT;

            // solid status bar color; system UI flags are cleared on API 23+
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(ColorRes.colorStatusBar));
            if (osVersion >= 23) {
                // Clears every system UI flag set on the decor view.
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            }

            l1_2.a(activity.getWindow(), activity.getWindow().getDecorView()).d(false);

            // only supported on API 29 or later
            if (osVersion >= 29) {
                activity.getWindow().setNavigationBarContrastEnforced(false);
            }

        }
    }
}
