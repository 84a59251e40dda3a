package app.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import androidx.core.graphics.e_2;
import androidx.core.view.l1_2;
import androidx.core.view.z0_2;
import androidx.core.view.z1_2;

import com.norritec.nmeatools.R;

public abstract class EdgeToEdgeHelper {
    public static void setupEdgeToEdge(Activity activity){
        // Skipped when the layout has no view with id main. An appbar view is also required when
        // insets arrive.
        if (activity.findViewById(R.id.main)==null){return;}
        // Pad the content for the bar insets and the app bar for the top inset
        z0_2.F0(activity.findViewById(R.id.main), (v, insets) -> {
            e_2 barInsets = insets.f(z1_2.m_2.f() | z1_2.m_2.a());
            // Top padding stays 0 because the top inset goes to the app bar below.
            v.setPadding(barInsets.a, 0, barInsets.c, barInsets.d);
            e_2 topInsets = insets.f(z1_2.m_2.e());
            activity.findViewById(R.id.appbar).setPadding(0, topInsets.b, 0, 0);
            return z1_2.b;
        });
        //Make status bar and navigation bar transparent
        Window window = activity.getWindow();
        window.setStatusBarColor (activity.getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        l1_2.a(activity.getWindow(),activity.getWindow().getDecorView()).c(!ThemeHelper.isDarkTheme(activity));

        int sdk = android.os.Build.VERSION.SDK_INT;
        // Replaces the transparent status bar colour set above, since the later call wins.
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        if (sdk >= Build.VERSION_CODES.M) {
            // On API 23 and up, this clears every earlier system UI visibility flag.
            activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
        l1_2.a(activity.getWindow(),activity.getWindow().getDecorView()).d(false);
        if (sdk >= Build.VERSION_CODES.Q) {
            // This call exists only from API 29.
            activity.getWindow().setNavigationBarContrastEnforced(false);
        }
    }
}
