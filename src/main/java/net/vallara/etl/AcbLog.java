package net.vallara.etl;

import android.util.Log;

/**
 * Logging of the ad core. Debugging stays off in release; it decides whether debug-only checks
 * (strict config lookups, assertions) run.
 */
public class AcbLog {

    private static final String TAG = "AcbLog";

    private static volatile boolean debugging = false;

    public static boolean isDebugging() {
        return debugging;
    }

    public static void setDebugging(boolean on) {
        debugging = on;
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        info(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
