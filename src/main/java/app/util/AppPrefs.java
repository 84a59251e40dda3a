/*
 * Reads and writes single app settings kept in one private SharedPreferences file named "pref".
 * Each getter supplies its own default when the key has never been written. Getters and setters
 * are paired only by sharing a key string, so both sides of a pair must spell it the same. Every
 * setter writes through commit(), which finishes the write synchronously before returning.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AppPrefs {
    //use localtime or not
    public static boolean getLocalTime(Context ctx) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Defaults to true, so local time is used until false is stored.
        return ref.getBoolean("LocalTime", true);
    }

    //log sentence filter
    public static int getLogSentenceFilter(Context ctx) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Read as a bit mask; the default 0x1F has its low five bits set.
        return ref.getInt("LogSentenceFilter", 0x1F);
    }

    //read rate app in google play
    public static boolean getRateApp(Context ctx) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return ref.getBoolean("RateApp", false);
    }

    //show / hide items
    public static int getShowHideItems(Context ctx) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        return ref.getInt("ShowHideItems", 0x1887);
    }

    //application launch count for Rate_App
    public static int getLaunchCount(Context ctx) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Starts at 1, so under AppUtils.shouldShowRateDialog the first check (1 % 3 != 0) stores
        // 2 and returns false, and no dialog is offered until the count reaches 3.
        return ref.getInt("LaunchCount", 1);
    }

    public static void setLocalTime(Context ctx, boolean b_local_time) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        ref.edit().putBoolean("LocalTime", b_local_time).commit();
    }

    public static void setLogSentenceFilter(Context ctx, int sentence_filter) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        ref.edit().putInt("LogSentenceFilter", sentence_filter).commit();
    }

    public static void setRateApp(Context ctx, boolean app_rated) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        ref.edit().putBoolean("RateApp", app_rated).commit();
    }

    public static void setShowHideItems(Context ctx, int value) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        ref.edit().putInt("ShowHideItems", value).commit();
    }

    public static void setLaunchCount(Context ctx, int value) {
        SharedPreferences ref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        ref.edit().putInt("LaunchCount", value).commit();
    }

    public static boolean getShowPrivacyPolicy(Context context) {
        SharedPreferences ref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Stays true until hidePrivacyPolicy stores false.
        return ref.getBoolean("show_privacy_policy", true);
    }

    public static void hidePrivacyPolicy(Context context) {
        SharedPreferences ref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // Nothing in this class stores true again, so once hidden the policy stays hidden until
        // the app data is cleared.
        ref.edit().putBoolean("show_privacy_policy", false).commit();
    }
}
