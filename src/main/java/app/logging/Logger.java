package app.logging;

import android.util.Log;

import app.AppConfig;

/**
 * Logging switch. The one-argument overloads all log under the tag "ZHR".
 */
public class Logger {
    /**
     * Read once when the class loads. Later changes to AppConfig.enabled are not seen.
     */
    private static boolean enabled = AppConfig.enabled;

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
}
