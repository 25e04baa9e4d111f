package common.logging.core;

import android.util.Log;

/**
 * Debug logger shared by the framework libraries (IrgLog extends it). Messages go to logcat under
 * one tag when debug logging is on for it.
 */
public class DebugLog {
    private static final String TAG = "IrgFramework";

    public static boolean isDebugging() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isEnabled() {
        return isDebugging();
    }

    public static void d(String message) {
        if (isEnabled()) {
            Log.d(TAG, message);
        }
    }
}
