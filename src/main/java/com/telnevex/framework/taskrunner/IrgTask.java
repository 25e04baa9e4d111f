/*
 * The base for every task kind: it wraps a named Runnable, and run executes it and logs the
 * elapsed time and thread name. Subclasses answer four questions the runner uses to place them
 * (main thread, sequential, inline, first phase) and supply dispatch, which posts a runnable to
 * their executor. The runner passes either the task itself or a wrapper that calls run to
 * dispatch.
 */
package com.telnevex.framework.taskrunner;

import android.os.SystemClock;

import common.logging.core.DebugLog;

public abstract class IrgTask implements Runnable {
    private final String taskName;
    private final Runnable task;
    private final boolean delayed;

    public IrgTask(String taskName, Runnable task) {
        this(taskName, task, false);
    }

    public IrgTask(String taskName, Runnable task, boolean delayed) {
        this.taskName = taskName;
        this.task = task;
        this.delayed = delayed;
    }

    @Override
    public void run() {
        // A null task runs nothing and logs nothing.
        if (task == null) {
            return;
        }

        // The elapsed time uses the monotonic clock; if the task throws, no log line is written.
        long startTime = SystemClock.elapsedRealtime();
        task.run();
        long endTime = SystemClock.elapsedRealtime();
        long duration = endTime - startTime;
        String threadName = Thread.currentThread().getName();

        String message = (delayed ? "Delayed task " : "Task ") + taskName + " took " + duration + " ms on thread " +
                threadName;
        DebugLog.d(message);
    }

    boolean isDelayed() {
        return delayed;
    }

    abstract boolean isMainThread();

    abstract boolean isSequential();

    abstract boolean runsInline();

    abstract boolean runsFirst();

    abstract void dispatch(Runnable runnable) ;
}
