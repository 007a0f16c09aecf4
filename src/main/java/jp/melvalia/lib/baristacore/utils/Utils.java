/*
 * Static log wrappers over android.util.Log shared by the library; only LogDebug checks
 * Barista.DEBUG, so turning it off silences debug lines alone.
 */
package jp.melvalia.lib.baristacore.utils;

import android.util.Log;

import jp.melvalia.lib.baristacore.Barista;

/**
 * Logging of the Barista library: debug lines only while Barista.DEBUG is on; warnings and
 * errors always. A null tag logs under "Barista".
 */
public final class Utils {

    private Utils() {
    }

    private static String tagOf(String tag) {
        // Keeps Log from ever receiving a null tag.
        return tag == null ? "Barista" : tag;
    }

    public static void LogDebug(String tag, String message) {
        if (Barista.DEBUG) {
            Log.d(tagOf(tag), message);
        }
    }

    public static void LogWarn(String tag, String message) {
        Log.w(tagOf(tag), message);
    }

    public static void LogError(String tag, String message) {
        Log.e(tagOf(tag), message);
    }
}
