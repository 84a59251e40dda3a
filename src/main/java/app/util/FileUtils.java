/*
 * File-system helpers that test whether a path exists, create folders under the external storage
 * root or at any path, and check that external storage is mounted.
 */
package app.util;

import android.os.Environment;

import java.io.File;

public abstract class FileUtils {
    /*  Test file is exist or not. Return true if exist */
    public static boolean fileExists(String file_path) {
        File file = new File(file_path);
        return file.exists();
    }

    /*
     *   Create a folder on sdcard
     * */
    public static boolean createExternalDir(String dir_path) {
        // dir_path is relative to the external storage root: "nmea" becomes "<root>/nmea".
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + dir_path);
        boolean success = true;
        // Returns true when the path already exists, even if it is a file rather than a folder.
        if (!folder.exists()) {
            success = folder.mkdirs();
            if (success == false) {
                return false;
            }
        }
        return true;
    }

    /*
     *   Create a local folder
     * */
    public static boolean createDirIfMissing(String dirpath) {
        File folder = new File(dirpath);
        boolean success = true;
        if (!folder.exists()) {
            // mkdirs also creates missing parents and returns false if any level cannot be made.
            success = folder.mkdirs();
            if (success == false) {
                return false;
            } else {
                Logger.warning("CSDCard", "Create a folder " + dirpath);
            }
        }
        return true;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
