/*
 * Small helpers for file copying, looking up running services, slicing path strings, checking the
 * network, gating the rate dialog, splitting by a delimiter, parsing with a fallback and testing
 * IPv4 text. The two rate-dialog methods share the LaunchCount and RateApp settings in AppPrefs.
 * shouldShowRateDialog advances the counter on launches that are not multiples of three.
 * onRateDialogCancelled moves it past a multiple, so the dialog waits another three launches.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppUtils {
    /*
     *   Copy file from src to dst
     *   return -1 on fail to copy
     * */
    public static int copyFile(File src, File dst) {
        // Returns 0 after copying every byte in 1024-byte chunks, and -1 on any open, read or
        // write error. On error, both streams go to AppUtils2.closeQuietly, because the close
        // calls inside the try were skipped.
        FileInputStream in = null;
        OutputStream out = null;
        int len;
        byte[] buffer = new byte[1024];

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // read returns -1 at end of file, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppUtils2.closeQuietly(in, out);
        return -1;
    }

    /*
     *  Detect is service running
     * */
    public static boolean isServiceRunning(Context ctx, String className) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports; the match is on the
        // full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /*
     *   abc.gps.txt => abc.gps
     *   abc.jpg => abc
     * */
    public static String stripExtension(String strFull) {
        // Only the last dot counts, so "abc.gps.txt" loses just ".txt". A dot that sits only in a
        // folder name cuts there: "/a.b/c" gives "/a".
        int ix = strFull.lastIndexOf(".");
        if (ix != -1) {
            return strFull.substring(0, ix);
        } else {
            return strFull;
        }
    }

    /*
     *   abc.gps.txt => "" (no folder part)
     *   /sdcard/nmea/abc.gps.txt => abc.gps.txt
     * */
    public static String getFileName(String strFull) {
        String strRet = "";
        // Only '/' is treated as a separator; with none the result is empty, not the whole name.
        int ix = strFull.lastIndexOf("/");
        if (ix != -1) {
            strRet = strFull.substring(ix + 1, strFull.length());
        }
        return strRet;
    }

    /*
     *   /sdcard/db/xyz.txt => /sdcard/db
     * */
    public static String getParentPath(String strFull) {
        String strRet = "";
        // For "/x.txt" the index is 0, giving "", the same as a name with no slash.
        int ix = strFull.lastIndexOf("/");
        if (ix != -1) {
            strRet = strFull.substring(0, ix);
        }
        return strRet;
    }

    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, hence the check
        // before isConnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /*
     *   Check show rate dialog shall be executed
     *
     * */
    public static boolean shouldShowRateDialog(Context ctx) {
        boolean bInternet = isNetworkConnected(ctx);
        boolean bRate = AppPrefs.getRateApp(ctx);
        int launchCnt = AppPrefs.getLaunchCount(ctx);

        Logger.warning("Util:", "bRate=" + bRate + " launchCnt=" + launchCnt);
        if (bRate) {
            return false;
        }
        // Example: a count of 4 gives 4 % 3 = 1, stores 5 and returns false. A count of 6 reaches
        // the network test unchanged.
        if ((launchCnt % 3) != 0) {
            AppPrefs.setLaunchCount(ctx, launchCnt + 1);
            return false;
        }
        // Without a connection the count stays on its multiple of three, so the next launch checks
        // again.
        if (bInternet) {
            return true;
        } else {
            return false;
        }
    }

    /*
     *   After rate dialog is canceled , launch count increase by 1
     * */
    public static void onRateDialogCancelled(Context ctx) {
        int launchCnt = AppPrefs.getLaunchCount(ctx);
        AppPrefs.setLaunchCount(ctx, launchCnt + 1);
        Logger.warning("Util:", "rate dialog cancel , launchCnt=" + (launchCnt + 1));
    }

    /**
     * Unlike String.split, keeps empty pieces, including a trailing one: "a,,b," with "," gives
     * ["a", "", "b", ""], and "" gives [""]. pos moves one character past where the delimiter
     * starts.
     */
    public static String[] splitString(String input, String delimiter) {
        int pos = 0;
        ArrayList<String> t = new ArrayList<String>();

        while (true) {
            int ix = input.indexOf(delimiter, pos);

            if (ix == -1) {
                t.add(input.substring(pos, input.length()));
                break;
            }
            t.add(input.substring(pos, ix));
            pos = ix + 1;
        }
        return t.toArray(new String[t.size()]);
    }

    /**
     * Float.parseFloat also accepts forms such as "1e3", "NaN" and a trailing "f". A null string
     * throws NullPointerException, which is not caught here.
     */
    public static float parseFloatOr(String s, float nDefault) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return nDefault;
        }
    }

    /**
     * A null string reaches the catch too, since Integer.parseInt reports null as a
     * NumberFormatException.
     */
    public static int parseIntOr(String s, int nDefault) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return nDefault;
        }
    }

    /**
     * Takes bare hex digits: "1F" gives 31, while "0x1F" gives nDefault. Values above 7FFFFFFF
     * overflow, so "FFFFFFFF" also gives nDefault.
     */
    public static int parseHexIntOr(String s, int nDefault) {
        try {
            return Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            return nDefault;
        }
    }

    public static boolean isIpAddress(String s) {
        String pattern = "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";

        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(s);
        return matcher.matches();
    }
}
