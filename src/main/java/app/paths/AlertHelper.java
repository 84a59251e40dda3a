/*
 * Shows a one-button dialog with a title, a message and an optional icon, where 0 means no icon.
 * The localized OK button just closes it, and the back key or an outside tap cannot dismiss it.
 */
package app.paths;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class AlertHelper {

    // A simple alert dialog with 1 button only : "OK"
    public static void showMessage(Context context, String title, String message, int icon_resource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (icon_resource != 0) {
            builder.setIcon(icon_resource);
        }
        builder.setPositiveButton(context.getResources().getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setCancelable(false);
        builder.show();

    }
}
