/*
 * Starts screens and outside apps from a Context: two in-app activities, the store listing for
 * rating, and a share chooser. openInfo and openInfoPage start the same activity.
 */
package links;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norritec.a.Activity_a;
import com.norritec.more_app.Activity_moreapp;
import com.norritec.nmeatools.R;

import app.util.AppPrefs;
import app.util.MessageDialog;

public abstract class AppLinks {
    public static void openInfo(Context ctx) {
        Intent intent = new Intent(ctx, Activity_a.class);
        ctx.startActivity(intent);
    }

    public static void openInfoPage(Context ctx) {
        Intent intent = new Intent(ctx, Activity_a.class);
        ctx.startActivity(intent);
    }

    public static void openMoreApps(Context ctx) {
        Intent intent;
        intent = new Intent(ctx, Activity_moreapp.class);
        Bundle bundle = new Bundle();
        // Passes a true flag and a translated title under these keys to the started activity.
        bundle.putBoolean("EN_APP", true);
        bundle.putString("TITLE", ctx.getResources().getString(R.string.MOREAPP_DEVELOPER));

        intent.putExtras(bundle);
        ctx.startActivity(intent);
    }

    public static void rateApp(Context ctx) {
        // The market: scheme is handled by a store app; with none installed, startActivity throws
        // ActivityNotFoundException.
        Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // RateApp is stored before the launch, so it stays true even when the catch runs, and
            // shouldShowRateDialog then returns false from then on.
            AppPrefs.setRateApp(ctx, true);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MessageDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.CANNOT_LAUNCH_GOOGLE_PLAY));
        }
    }

    public static void shareApp(Context ctx) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // A web link, so any app that receives the text can open it.
        String sharelink = "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();

        intent.putExtra(Intent.EXTRA_TEXT, "I would like to recommend you an application \"" + ctx.getString(R.string.app_name) + "\"\r\n " + sharelink);
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        intent.setType("text/plain");
        // createChooser shows the app picker every time, even if a default share target is set.
        ctx.startActivity(Intent.createChooser(intent, "Share"));
    }


}
