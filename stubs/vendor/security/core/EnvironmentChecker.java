/*
 * Stand-in for the device-environment checker library (root, Xposed, Java tracer, virtual app,
 * emulator checks), which no registry serves. Each check looks at this device for itself; a check
 * that cannot run reports the risk (fails closed).
 */
package vendor.security.core;

import android.content.Context;
import android.net.LocalServerSocket;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.util.Locale;

public final class EnvironmentChecker {
    /** Receives what a check found. */
    public interface CheckCallback {
        void onResult(String info);
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    private static LocalServerSocket instanceLock;

    private EnvironmentChecker() {
    }

    public static boolean checkIsRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Xposed cannot be switched off from here, so finding it counts as a risk. */
    public static boolean checkXposedExistAndDisableIt() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge", false, ClassLoader.getSystemClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean checkIsBeingTracedByJava() {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    /**
     * Claims a process-wide lock named uniqueMsg; a second copy of the app (as a virtual app host
     * runs it) finds the lock taken. A lock that cannot be taken counts as a virtual app.
     */
    public static synchronized boolean checkIsRunningInVirtualApk(String uniqueMsg, CheckCallback callback) {
        if (instanceLock != null) {
            return false;
        }
        try {
            instanceLock = new LocalServerSocket(uniqueMsg);
            return false;
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(String.valueOf(e));
            }
            return true;
        }
    }

    public static boolean checkIsRunningInEmulator(Context context, CheckCallback callback) {
        String build = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.PRODUCT + " " + Build.HARDWARE + " "
                + Build.MANUFACTURER).toLowerCase(Locale.US);
        String[] marks = {"generic", "emulator", "sdk_gphone", "goldfish", "ranchu", "vbox", "genymotion", "robolectric"};
        for (String mark : marks) {
            if (build.contains(mark)) {
                if (callback != null) {
                    callback.onResult(build);
                }
                return true;
            }
        }
        return false;
    }
}
