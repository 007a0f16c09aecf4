/*
 * Static logging front end that filters messages by priority and hands the rest to one pluggable
 * ILogger. The sink and the threshold are process-wide static state, set through setLogger and
 * setLogLevel. Until a sink is set, every call is dropped. The v, d, i, w, e and wtf helpers fix
 * the priority to the matching android.util.Log level. They pass null when no throwable is given,
 * or an empty message when only a throwable is given.
 */
package com.galvozo.devicemanager.log;

import android.util.Log;

public class Logger {

    private static ILogger logger;
    /**
     * The default threshold is Log.INFO, so verbose and debug calls are discarded until the level
     * is lowered.
     */
    private static int logLevel = Log.INFO;

    public static void setLogger(ILogger loggerCompat) {
        logger = loggerCompat;
    }

    public static void setLogLevel(int logLevel) {
        Logger.logLevel = logLevel;
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        // Android priority constants rise from VERBOSE to ASSERT, so a message passes when its
        // level is at or above the threshold. For example, with the level set to Log.WARN, i() is
        // dropped and e() is forwarded.
        if (logger != null && priority >= logLevel) {
            logger.log(priority, tag, message, throwable);
        }
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void v(String tag, String message, Throwable throwable) {
        log(Log.VERBOSE, tag, message, throwable);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        log(Log.DEBUG, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void i(String tag, String message, Throwable throwable) {
        log(Log.INFO, tag, message, throwable);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void w(String tag, String message, Throwable throwable) {
        log(Log.WARN, tag, message, throwable);
    }

    public static void w(String tag, Throwable tr) {
        log(Log.WARN, tag, "", tr);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void e(String tag, Throwable throwable) {
        log(Log.ERROR, tag, "", throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        log(Log.ERROR, tag, message, throwable);
    }

    public static void wtf(String tag, String message) {
        log(Log.ASSERT, tag, message, null);
    }

    public static void wtf(String tag, Throwable throwable) {
        log(Log.ASSERT, tag, "", throwable);
    }

    public static void wtf(String tag, String message, Throwable throwable) {
        log(Log.ASSERT, tag, message, throwable);
    }
}
