/*
 * Finds the name of the running process by trying four sources in turn and caching the first
 * non-empty answer in a static field. The sources are Application.getProcessName, the hidden
 * ActivityThread method, the ActivityManager process list, and finally /proc/<pid>/cmdline. Each
 * lookup returns null on failure, so the chain simply moves on to the next source. isMainProcess
 * and isWorkProcess compare the resulting name with the package name, or with the package name
 * plus ":work".
 */
package com.telnevex.framework.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class IrgProcessUtil {

    /**
     * Once this holds a non-empty name, later calls return it at once; a null or empty result
     * makes the next call try every source again.
     */
    private static String cachedProcessName;

    /**
     * 获取当前进程Name
     */
    public static String getCurrentProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }

        // Application.getProcessName()
        if (!TextUtils.isEmpty((cachedProcessName = getCurrentProcessNameByApplication()))) {
            return cachedProcessName;
        }

        // ActivityThread.currentProcessName()
        if (!TextUtils.isEmpty((cachedProcessName = getCurrentProcessNameByActivityThread()))) {
            return cachedProcessName;
        }

        // ActivityManager runningApps
        if (!TextUtils.isEmpty((cachedProcessName = getCurrentProcessNameByActivityManager(context)))) {
            return cachedProcessName;
        }

        // /proc/$pid/cmdline
        cachedProcessName = getCurrentProcessNameByReadCmdline();
        return cachedProcessName;
    }

    /**
     * 通过ActivityManager.RunningAppProcesses获取 processName
     */
    public static String getCurrentProcessNameByActivityManager(Context context) {
        if (context == null) {
            return null;
        }
        int pid = Process.myPid();
        RunningAppProcessInfo process = null;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses == null) {
                return null;
            }
            // Matches this process by pid; if no entry matches, the method returns null.
            for (RunningAppProcessInfo info : runningProcesses) {
                if (info.pid == pid) {
                    process = info;
                    break;
                }
            }
        }
        if (process != null) {
            return process.processName;
        }
        return null;
    }

    /**
     * 通过ActivityThread获取 processName
     */
    public static String getCurrentProcessNameByActivityThread() {
        String processName = null;
        try {
            // Loads the class without initializing it (the second argument is false) and calls the
            // static currentProcessName. Any failure, including a missing class or method, is
            // printed and yields null.
            @SuppressLint("PrivateApi") final Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader())
                    .getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            final Object result = declaredMethod.invoke(null, new Object[0]);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return processName;
    }

    /**
     * 通过Application新的API获取 processName
     */
    public static String getCurrentProcessNameByApplication() {
        // Application.getProcessName exists only from API 28 (P); on earlier versions this returns
        // null, so the caller falls through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }

    /**
     * 通过 /proc/#{pid}/cmdline 获取 processName
     */
    public static String getCurrentProcessNameByReadCmdline() {
        FileInputStream in = null;

        try {
            String fn = "/proc/" + Process.myPid() + "/cmdline";
            in = new FileInputStream(fn);

            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // Reads one byte at a time and stops at the first zero byte, at end of stream (-1), or
            // once 256 bytes are stored. For "com.example.app\0arg", only "com.example.app" is
            // kept; longer names are cut to 256 bytes.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            // An empty file, or one that starts with a zero byte, gives null.
            if (len > 0) {
                return new String(buffer, 0, len, StandardCharsets.UTF_8);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 判定是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        // A null context or an unknown name counts as the main process. The second call is served
        // from the cache whenever the first call found a name.
        return context == null ||
                TextUtils.isEmpty(getCurrentProcessName(context)) ||
                TextUtils.equals(getCurrentProcessName(context), context.getPackageName());
    }

    /**
     * 判定是否为work进程
     */
    public static boolean isWorkProcess(Context context) {
        if (context != null) {
            // For package "com.example.app", only the process "com.example.app:work" matches.
            return TextUtils.equals(getCurrentProcessName(context), context.getPackageName() + ":" + "work");
        } else {
            return false;
        }
    }

}
