package net.vallara.etl;

import android.util.Log;

/**
 * Logging of the ad core. Debugging is off (a release build): debug-only checks (strict config
 * lookups, assertions) don't run.
 */
public class AcbLog {

    private static final String TAG = "AcbLog";

    public static boolean isDebugging() {
        return false;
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
