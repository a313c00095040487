/*
 * Static logging facade over android.util.Log, where every method writes only while the enabled
 * flag, copied from AppConfig.debugEnabled at class load, is true. Overloads without a tag use the
 * fixed tag "ZHR". log, d and logTag all route to debug, and warn writes under the fixed tag
 * directly.
 */
package app.logging;

import android.util.Log;

import app.AppConfig;

public class Logger {
    /**
     * Read once when the class loads. Later changes to AppConfig.debugEnabled are not seen.
     */
    private static boolean enabled = AppConfig.debugEnabled;

    public static void error(String message) {
        error("ZHR", message);
    }

    public static void debug(String message) {
        debug("ZHR", message);
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String message) {
        info("ZHR", message);
    }

    /**
     * Same output as debug(message): debug level under the fixed tag.
     */
    public static void log(String message) {
        debug(message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void logTag(String tag, String message) {
        debug(tag, message);
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w("ZHR", message);
        }
    }
}
