/*
 * Builds millisecond timestamps from separate date fields by formatting them as text and parsing
 * that with SimpleDateFormat, and formats timestamps back into text. Each SimpleDateFormat here
 * uses the device's default time zone. A parse failure is printed and yields 0, so 0 doubles as
 * the error value.
 */
package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class DateUtils {
    public static long toTimestamp(int year, int month, int day, int hour, int min, int sec) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Months are 1-based here ("MM"), unlike Calendar's 0-based months. Parsing is lenient, so
        // overflow rolls forward: month 13 of 2020 becomes January 2021.
        String text = String.format("%d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
        Date date = null;
        try {
            date = df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (date == null) ? 0 : date.getTime();
    }


    public static String formatDate(int year, int month, int day, int hour, int min, int sec, boolean bLocalTime) {
        long timestamp = toMillis(year, month, day, hour, min, sec, bLocalTime);

        // Uses the default locale's medium date style; the long is accepted because format(Object)
        // takes any Number.
        return DateFormat.getDateInstance().format(timestamp);
    }

    public static long toMillis(int year, int month, int day, int hour, int min, int sec, boolean bLocalTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String text = String.format("%d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
        Date date = null;
        try {
            date = df.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The parse already reads the fields as local time. When bLocalTime is set, getRawOffset
        // adds the zone's standard offset without daylight saving, e.g. 3 600 000 ms for a UTC+1
        // zone.
        long d = (date == null) ? 0 : date.getTime();
        if (bLocalTime == true) {
            Calendar mCalendar = new GregorianCalendar();
            TimeZone mTimeZone = mCalendar.getTimeZone();
            d += mTimeZone.getRawOffset();
        }
        return d;
    }

    public static String formatTime(int year, int month, int day, int hour, int min, int sec, boolean bLocalTime) {
        long timestamp = toMillis(year, month, day, hour, min, sec, bLocalTime);
        return DateFormat.getTimeInstance().format(timestamp);
    }

    //convert time string yyyymmddhhmmss to timestamp
    public static long parseCompact(String text) {
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        long timestamp = 0;
        try {
            date = df.parse(text);
            // Reached only when parse succeeds, so date is not null here.
            timestamp = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /*
     *  From timestamp (Integer format) to string
     * */
    public static String formatTimestamp(long t) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(t);
    }
}
