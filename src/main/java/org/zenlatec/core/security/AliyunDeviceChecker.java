/*
 * Starts a device security SDK and later reads a session token from it, logging the outcome as
 * analytics events. init must run first, because it creates the main-thread Handler and records
 * the time of any init failure. requestSession uses that time to delay the session read until two
 * seconds after the failure. A session code of 10000 is logged as an event; any other result goes
 * only to logcat.
 */
package org.zenlatec.core.security;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;

public class AliyunDeviceChecker {
    private long lastFailTime;

    private static final int RETRY_INTERVAL_MS = 2000; //2s

    private Handler handler;

    private Context context;

    private void logSession(SecuritySession session) {
        EventLogger.logEvent(context, "AliyunDeviceCheck",
                "session", session.session,
                "code", Integer.toString(session.code));
    }

    public void init(Context context, String appKey) {
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        // A value of -1 marks no failure, so requestSession then posts the task with no delay.
        lastFailTime = -1;
        SecurityDevice.getInstance().init(context, appKey,
                securityInitResult -> {
                    // Runs in the SDK's callback; any result other than 10000 stamps the failure
                    // time and logs the code.
                    if (10000 != securityInitResult) {
                        lastFailTime = System.currentTimeMillis();
                        EventLogger.logEvent(context, "AliyunDeviceError", "initError", Integer.toString(securityInitResult));
            }
        });
    }

    public boolean requestSession() {
        long currentTime = System.currentTimeMillis();
        long delta = 0;
        // wait out the rest of the interval after a recent init failure
        if (currentTime - lastFailTime <= RETRY_INTERVAL_MS) {
            if (lastFailTime > 0) {
                // Example: a failure at 1000 ms and a request at 1500 ms give a delta of 2000-500
                // = 1500, so the read runs at 3500 ms.
                delta = RETRY_INTERVAL_MS - (currentTime - lastFailTime);
            } else {
                return false;
            }
        }
        Runnable task = () -> {
            SecuritySession session = SecurityDevice.getInstance().getSession();
            String messageBuilder = null;
            if (session != null) {
                if (10000 == session.code) {
                    messageBuilder = "session: " + session.session;
                    Log.d("AliyunDevice", messageBuilder);
                    logSession(session);
                    return;
                } else {
                    messageBuilder = "getSession error, code: " + session.code;
                }
            } else {
                messageBuilder = "getSession is null.";
            }
            Log .e("AliyunDevice",messageBuilder);
        };
        // Runs on the main looper; the method returns true once the task is posted, whatever the
        // session result turns out to be.
        handler.postDelayed(task, delta);
        return true;
    }
}
