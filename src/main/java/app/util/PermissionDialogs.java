/*
 * Two permission helpers. requestPermissionsFor maps an internal type code to runtime permissions
 * and starts the system request, whose answer returns to the activity under requestcode.
 * showSettingsDialog shows a dialog that, when accepted, opens this app's system settings page,
 * where a refused permission can be granted by hand.
 */
package app.util;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.norritec.nmeatools.R;

public abstract class PermissionDialogs {
    /*
     *   This function display the setting of android APP.
     * */
    public static void showSettingsDialog(Context context, Activity activity, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(context.getString(msgId));
        builder.setPositiveButton(context.getString(R.string.SETTING), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();

                // The "package" URI selects this app's details page; NEW_TASK lets it start as its
                // own task.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.NOT_NOW), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        // Back and outside taps do not close it, so one of the two buttons must be chosen.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     *   Request user to allow those permission
     * */
    public static void requestPermissionsFor(Context context, Activity activity, int permission_type, int requestcode) {
        String[] permission = null;
        // Codes 1000, 1002, 1003 and 1004 map to storage, location, background location and
        // notifications. Any other code, 1001 included, leaves permission null.
        switch (permission_type) {
            case 1000:
                permission = new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
                break;
            case 1002:
                permission = new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
                break;
            case 1003:
                permission = new String[]{ACCESS_BACKGROUND_LOCATION};
                break;
            case 1004: {
                permission = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                break;
            }
        }
        if (permission == null) {
            Toast.makeText(context, "other permissions not yet implement", Toast.LENGTH_LONG).show();
            return;
        }
        // Below M, permissions are granted at install time, so nothing is requested and no result
        // comes back.
        if (VersionUtil.isAtLeastMarshmallow()) {
            activity.requestPermissions(permission, requestcode);
        }
    }
}
