package app.util;

import android.util.Log;

/**
 * Generic logger
 */
public abstract class Logger {
    /**
     * Verbose log, does nothing
     *
     * @param tag    log tag
     * @param msg    log message
     */
    public static void verbose(String tag, String msg) {
    }

    /**
     * Debug log, does nothing
     *
     * @param tag    log tag
     * @param msg    log message
     */
    public static void debug(String tag, String msg)
    {
    }

    /**
     * Warning log, does nothing
     *
     * @param tag    log tag
     * @param msg    log message
     */
    public static void warning(String tag, String msg) {
    }

    /**
     * Report error
     *
     * @param tag    log tag
     * @param msg    log message
     */
    public static void error(String tag, String msg)
    {
        // Only error and errorWithCause reach Log. verbose, debug, warning and info discard their
        // arguments, so messages sent through them are never recorded.
        Log.e(tag, msg);
    }

    /**
     * Report error
     *
     * @param tag    log tag
     * @param msg    log message
     * @param thr    exception
     */
    public static void errorWithCause(String tag, String msg,Throwable thr)
    {
        Log.e(tag, msg, thr);
    }


    /**
     * Info log, does nothing
     *
     * @param tag    log tag
     * @param msg    log message
     */
    public static void info(String tag, String msg) {
    }
}
