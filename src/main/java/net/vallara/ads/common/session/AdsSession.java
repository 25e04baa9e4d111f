/*
 * Counts the app's started activities through lifecycle callbacks registered once on the
 * Application. When the count goes from zero to one it broadcasts a start intent, and when it
 * falls back to zero it broadcasts an end intent; both intents are limited to the app's own
 * package. The count is seeded from the process importance when init runs, and isStarted reads the
 * same static count.
 */
package net.vallara.ads.common.session;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * A session lasts while an activity of the app is started. Its start and end are broadcast
 * inside the app (the install retry waits for them).
 */
public class AdsSession {
    public static final String ACTION_SESSION_START = "net.acb.diverse.session.SESSION_START";
    public static final String ACTION_SESSION_END = "net.acb.diverse.session.SESSION_END";
    /**
     * Seeded to 0 or 1 in init, then moved by the start and stop callbacks; the guard in
     * onActivityStopped keeps it from going below zero.
     */
    private static int startedActivities;
    private static boolean registered;

    public static synchronized void init(final Application application) {
        // Without this flag a second init would add a second set of callbacks, and every start and
        // stop would then be counted twice.
        if (registered) {
            return;
        }
        registered = true;
        // started after the app came to the front: its visible activity counts as started
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        startedActivities = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old value, so only the step from 0 to 1 sends the
                // start. If the app moves between its own activities and the new one starts before
                // the old one stops, the count goes 1, 2, 1, and the session stays open.
                if (startedActivities++ == 0) {
                    application.sendBroadcast(new Intent(ACTION_SESSION_START).setPackage(application.getPackageName()));
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // If the count was seeded 0 but an activity was already started, its stop finds 0
                // and is ignored, so no end is sent for a session that never began.
                if (startedActivities > 0 && --startedActivities == 0) {
                    application.sendBroadcast(new Intent(ACTION_SESSION_END).setPackage(application.getPackageName()));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static boolean isStarted() {
        return startedActivities > 0;
    }
}
