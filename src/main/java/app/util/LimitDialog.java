/*
 * Shows a message dialog with OK and Pro buttons, built from two string resources. When the dialog
 * reports IconDialog.negativeCode, it opens the pro version through AppLinks.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.norritec.nmeatools.R;

import callback.ResultListener;
import app.dialog.IconDialog;
import links.AppLinks;

/**
 * Show limit dialog.
 * For free limit from LITE to PAID
 */
public abstract class LimitDialog {
    /**
     * Shows nag dialog
     *
     * @param context   app context
     * @param activity  current activity
     */
    public static void showLimitDialog(final Context context, Activity activity) {
        String str1 = context.getString(R.string.limit999_1);
        String str2 = context.getString(R.string.limit999_2);
        // The two resource texts are separated by two CRLF pairs and followed by one more.
        String msg = str1 + "\r\n\r\n" + str2 + "\r\n";

        IconDialog iconDialog = new IconDialog();
        iconDialog.setupThreeTexts(context, activity, activity.getString(R.string.MESSAGE), msg,
                activity.getString(R.string.OK), activity.getString(R.string.Pro), R.drawable.ic_launcher);
        iconDialog.show();

        // The listener is attached after show(). Result values other than negativeCode are
        // ignored.
        iconDialog.setListener(new ResultListener() {
            @Override
            public void onResult(String result, int iconDialogResult) {
                if (iconDialogResult == IconDialog.negativeCode) {
                    AppLinks.openProVersion(context);
                }
            }
        });
    }
}
