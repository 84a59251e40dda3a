/*
 * Copies an app database file out of the private database folder to a path the caller gives.
 * backupDatabase copies "nmea.db" and can report the outcome in a MessageDialog. exportDatabase
 * takes any database name, first requires mounted external storage, and after copying asks the
 * media scanner to index the result. Both delete the destination first and pass on
 * AppUtils.copyFile's 0 or -1.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.norritec.nmeatools.R;

import java.io.File;

public abstract class DatabaseBackup {
    public static int backupDatabase(Context ctx, String dst_file, boolean b_silent) {
        int result = 0;
        File db_file = ctx.getDatabasePath("nmea.db");
        File dstFile = new File(dst_file);
        dstFile.delete();     //delete before copying the file

        Logger.info("nmea", "src : " + db_file.getAbsolutePath() + "\r\ndst : " + dst_file);
        result = AppUtils.copyFile(db_file, dstFile);
        // With b_silent true, neither dialog appears and the return value is the only sign of the
        // outcome.
        if (b_silent == false) {
            if (result == 0) {
                String strMsg = ctx.getString(R.string.DB_BACKUP_MSG);
                MessageDialog.show(ctx, ctx.getString(R.string.app_name), strMsg + "\n\n \"" + dst_file + "\"");
            } else {
                MessageDialog.show(ctx, ctx.getString(R.string.app_name), ctx.getString(R.string.FAIL_TO_BACKUP));
            }
        }
        return result;
    }

    /*
     *   Export the internal SQLITE database file to SD card
     *   return -1 when the sd card is not available
     *   return 0 if success
     * */
    public static int exportDatabase(Context ctx, String db_filename, String dst_file_path) {
        // Returns the same -1 that copyFile uses for a failed copy, so callers cannot tell the two
        // cases apart by value.
        if (FileUtils.isExternalStorageMounted() == false) {
            Toast.makeText(ctx, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return -1;
        }

        File db_file = ctx.getDatabasePath(db_filename);
        File dstFile = new File(dst_file_path);
        dstFile.delete();     //delete before copying the file
        String[] scan_path = new String[]{dst_file_path, dst_file_path};

        Logger.info("nmea", "src : " + db_file.getAbsolutePath() + "\r\ndst : " + dst_file_path);
        int result = AppUtils.copyFile(db_file, dstFile);
        // Runs whatever the copy result was.
        scanMediaFiles(ctx, scan_path);
        return result;
    }

    /*
     *  Asks the media scanner to index the given files
     * */
    public static void scanMediaFiles(Context ctx, String[] scan_path) {
        // A null MIME type lets the scanner work from the file extension. The callback only logs
        // each path and its content Uri.
        MediaScannerConnection.scanFile(ctx, scan_path, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.info("scanner", "scanned" + path + ":");
                        Logger.info("scanner", "->uri=" + uri);
                    }
                });
    }
}
