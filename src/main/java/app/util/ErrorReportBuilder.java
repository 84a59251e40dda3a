/*
 * Builds a JSON error report for an error code. An inner object holds the app name and version,
 * the current time, build fields, the installer package, and the Android release and API level.
 * The outer object holds that inner object plus the value StringCodec.md5 returns for its JSON
 * text.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norritec.nmeatools.R;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build error report in JSON format
 */
public abstract class ErrorReportBuilder {
    /**
     * @param context   android context
     * @param errcode   errcode
     */
    public static String buildErrorReport(Context context, int errcode) {
        String app_version = "";
        String installer = "";   // installer package name

        // API level R and up uses getInstallSourceInfo, older levels use getInstallerPackageName.
        // Any failure leaves installer empty, while a null result becomes the text null below.
        try {
            // get installer info
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = context.getPackageManager().getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            }else {
                installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            installer = "";
        }
        if (installer == null) installer = "null";

        String release = Build.VERSION.RELEASE;     // eg. 2.2.2
        String sdk = "" + Build.VERSION.SDK_INT;    // eg. 15
        try {
            app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warning("get version", e.getMessage());
        }


        // Build JSONOBJECT
        JSONObject jobj_master = new JSONObject();
        try {
            JSONObject jobj_info = new JSONObject();

            jobj_info.put("App name", context.getString(R.string.app_name));
            jobj_info.put("App version", app_version);

            // The pattern gives local time with milliseconds and a numeric offset without a colon,
            // such as +0100.
            String iso8601_date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(System.currentTimeMillis());     //iso8601 format
            jobj_info.put("Date", iso8601_date);
            // This key, like Info and Checksum, ends in a space, so anything reading the report
            // must match the keys exactly.
            jobj_info.put("Error code ", errcode);
            jobj_info.put("Product", Build.PRODUCT);
            jobj_info.put("Fingerprint", Build.FINGERPRINT);
            jobj_info.put("Hardware", Build.HARDWARE);
            jobj_info.put("Manufacturer", Build.MANUFACTURER);
            jobj_info.put("Model", Build.MODEL);
            jobj_info.put("Brand", Build.BRAND);
            jobj_info.put("Device", Build.DEVICE);
            jobj_info.put("Installer", installer);
            jobj_info.put("Android", release);
            jobj_info.put("API level", sdk);

            jobj_master.put("Info ", jobj_info);

            // The checksum covers only the inner object's JSON text, so changing any inner key or
            // value changes it.
            String json_info = jobj_info.toString();
            String md5 = StringCodec.md5(json_info);

            jobj_master.put("Checksum ", md5);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put failed, whatever was added to the outer object so far is still returned.
        return jobj_master.toString();
    }
}
