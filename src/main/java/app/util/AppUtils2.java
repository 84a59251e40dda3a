package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norritec.nmeatools.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Application wide utility functions
 */
public abstract class AppUtils2 {
    /**
     * Copy an asset file to filename,
     *
     * @param context         android context
     * @param assetname       asset name
     * @param filename        dest filename
     * @param file_startindex start of file
     * @return 0-ok -1:error
     */
    public static int copyAsset(Context context, String assetname, String filename, int file_startindex) {
        // Streams the asset into filename in 1024-byte chunks, replacing any existing file. Empty
        // names return -1 before any I/O, and any exception during the copy is logged and also
        // yields -1.
        AssetManager assetManager;
        byte[] buffer = new byte[1024];
        int read;

        if ((assetname.length() == 0) || (filename.length() == 0)) {
            return -1;
        }

        InputStream ins = null;
        OutputStream outs = null;
        try {
            assetManager = context.getAssets();
            ins = assetManager.open(assetname);
            // A start index of 0 or less copies from the beginning. A positive value drops that
            // many leading bytes; for example, 16 skips the first 16 bytes of the asset.
            if (file_startindex > 0) {  // skip file
                ins.skip(file_startindex);
            }
            File file = new File(filename);
            outs = new FileOutputStream(file);

            // read returns -1 at end of stream, and the loop also stops on a 0-byte read.
            while ((read = ins.read(buffer)) > 0) {
                outs.write(buffer, 0, read);
            }

            ins.close();
            outs.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(ins, outs);
            return -1;
        }
    }

    /**
     * Copy file from src to dest
     *
     * @param src           source file
     * @param dest          destination file
     * @return              0->ok  -1:error
     */
    public static int copyFile(File src, File dest)
    {
        // Copies src byte for byte into dest, replacing dest's contents. Returns 0 on success, or
        // -1 when either file cannot be opened or a read or write fails.
        byte[] buffer = new byte[1024];
        int len;
        InputStream ins = null;
        OutputStream out = null;
        try {
            ins = new FileInputStream(src);
            out = new FileOutputStream(dest);

            //copy file
            while ( (len= ins.read(buffer))>0)
            {
                out.write(buffer, 0, len);
            }
            ins.close();
            out.close();
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        closeQuietly(ins, out);
        return -1;

    }

    /**
     * Closes each stream or descriptor that is not null, ignoring errors. Used where a copy fails
     * and its regular close calls are skipped.
     */
    public static void closeQuietly(Closeable... items) {
        for (Closeable c : items) {
            try {
                if (c != null) c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * convert dp to pixels
     *
     * @param context android context
     * @param dp
     * @return
     */
    public static float dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // Scales by the display density. For example, 16 dp gives 32.0 px at density 2.0 and 16.0
        // px at density 1.0.
        return TypedValue.applyDimension(TypedValue.
                COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Send an email
     *
     * @param context   android context
     * @param to        to email
     * @param subject   email subject
     * @param message   email message
     */
    public static void sendEmail(Context context, String[] to, String subject, String message) {
        // ACTION_SENDTO with mailto: data limits matches to mail apps. Recipients, subject and
        // body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));      // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // The chooser is shown even if a default mail app is set. An ActivityNotFoundException
            // is caught and turned into a long toast.
            context.startActivity(Intent.createChooser(intent, "Choose an email client from..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(context, "No email client installed.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Open external share app to share file
     *
     * @param context    android context
     * @param pathname   file to be shared
     */
    public static void shareFile(Context context, String pathname) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // getUriForFile throws IllegalArgumentException unless this authority names a FileProvider
        // of the app and the file lies inside that provider's configured paths.
        String AUTHORITY = "com.example.nmeatools.myfileprovider";
        File file = new File(pathname);
        Uri file_uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, file_uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share file using"));
    }

    /**
     * Open external share app to share files
     *
     * @param context    android context
     * @param arrayList  list of files to be shared
     */
    public static void shareFiles(Context context, ArrayList arrayList)    {
        // Every element of arrayList must be a String path, or the cast throws ClassCastException.
        // The authority rule from shareFile applies to every path.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String AUTHORITY = "com.example.nmeatools.myfileprovider";

        ArrayList attach_uri = new ArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            File file = new File((String) arrayList.get(i));
            Uri file_uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            attach_uri.add(file_uri);
        }

        intent.setType("*/*");
        intent.putParcelableArrayListExtra(intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) attach_uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share file using"));
    }

    /**
     * Ask the media scanner to scan the given files
     *
     * @param context   android context
     * @param filelist  path names to scan
     */
    public static void scanMediaFiles(Context context, String[] filelist) {
        // Logger.info does nothing, so this listener has no visible effect.
        MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Logger.info("scanner", "scanned" + path + ":");
                Logger.info("scanner", "->uri=" + uri);
            }
        };

        // Passing null MIME types lets the scanner infer each type from the file extension.
        MediaScannerConnection.scanFile(context, filelist, null, listener);
    }


    /**
     * Given ArrayLIst OLDLIST. check NEWLIST is a subset of OLDLIST
     *
     * @param oldlist
     * @param newlist
     * @return -true: subset  -false: NEWLIST has new items not found in OLDLIST
     */
    public static boolean containsAllIgnoreCase(ArrayList oldlist, String[] newlist)
    {
        // Case-insensitive subset test that compares every new item against the whole old list. An
        // empty newlist returns true, and elements of oldlist must be Strings.
        for (int i = 0; i < newlist.length; i++) {
            String newstr = newlist[i];
            boolean found = false;
            for (int j = 0; j < oldlist.size(); j++) {
                String oldstr = (String) oldlist.get(j);
                if (newstr.compareToIgnoreCase(oldstr) == 0) {
                    found = true;
                }
            }
            if (found == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get device info string
     *
     * @param context  android context
     * @return
     */
    public static String getDeviceInfo(Context context) {
        // Result looks like "Name 1.2 (Maker_X1, V13)": app name, version, then manufacturer_model
        // and the release.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        String appversion = "";

        // If the package lookup fails, the version stays empty and the string is still built.
        try {
            appversion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning("get version", e.getMessage());
        }

        return context.getString(R.string.app_name) + " " + appversion + " (" + manufacturer + "_" + model + ", V" + androidVersion + ")";
    }

    /**
     * Get file size from URI
     *
     * @param context
     * @param uri
     * @return filesize
     */
    public static long getFileSize(Context context, Uri uri) {
        // Returns 0 when the query gives no cursor or no rows. The finally block closes the cursor
        // even if reading the size throws.
        long size = 0;
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null);
        try {

            if (cursor != null && cursor.moveToFirst()) {
                size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return size;
    }
}
