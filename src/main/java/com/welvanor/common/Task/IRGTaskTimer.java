/*
 * Wraps an Android Handler to run a runnable after a delay, once or repeatedly. startTimer posts a
 * wrapper that checks the cancelled flag before running and reposts itself every period when
 * repeating, and cancel removes any pending post. A no-argument Handler binds to the calling
 * thread's Looper.
 */
package com.welvanor.common.Task;

import android.os.Handler;

public class IRGTaskTimer {
    private Handler handler;
    private Runnable task;
    private boolean cancelled;
    private boolean repeat;
    private long delay;
    private long period;

    private void startTimer(int delay, int period, boolean repeat, Handler handler, final Runnable runnable) {
        this.period = period;
        this.delay = delay;
        this.repeat = repeat;
        this.handler = handler;
        this.cancelled = false;
        // The wrapper rechecks the flag and the field, so a post that was already dequeued when
        // cancel ran does nothing.
        this.task = new Runnable() {
            @Override
            public void run() {
                if (!cancelled && task != null) {
                    runnable.run();
                    if (IRGTaskTimer.this.repeat) {
                        IRGTaskTimer.this.handler.postDelayed(task, IRGTaskTimer.this.period);
                    }
                }
            }
        };
        // Even a delay of 0 is posted, so runAsync(r) runs r later on the handler's thread, never
        // inline.
        handler.postDelayed(task, delay);
    }

    /**
     * Safe to call before any start, because handler is then null. startTimer resets the flag, so
     * the timer can be started again after a cancel.
     */
    public void cancel() {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacks(task);
        }
        task = null;
    }

    public long getDelay() {
        return delay;
    }

    public long getPeriod() {
        return period;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void runAsync(Runnable runnable) {
        startTimer(0, 0, false, new Handler(), runnable);
    }

    public void runAsync(Runnable runnable, int delay) {
        startTimer(delay, 0, false, new Handler(), runnable);
    }

    public void runAsync(Runnable runnable, int delay, Handler handler) {
        startTimer(delay, 0, false, handler, runnable);
    }

    /**
     * Example: schedule(1000, r, 0) runs r soon after posting and then every 1000 milliseconds
     * until cancel.
     */
    public void schedule(int period, Runnable runnable, int delay) {
        startTimer(delay, period, true, new Handler(), runnable);
    }
}
