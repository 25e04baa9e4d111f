package com.telnevex.commons.location;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once on the main thread after a delay, unless cancelled first.
 */
class TimeoutTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    private TimeoutTask(Runnable task) {
        this.task = task;
    }

    static TimeoutTask schedule(Runnable task, int delayMs) {
        TimeoutTask timeoutTask = new TimeoutTask(task);
        timeoutTask.handler.postDelayed(task, delayMs);
        return timeoutTask;
    }

    void cancel() {
        handler.removeCallbacks(task);
    }
}
