/*
 * A background task posted to the single-thread executor. As sequential non-main-thread work it
 * sorts after main-thread sequential tasks, and reaching it makes the runner post the phase's
 * pending parallel tasks first.
 */
package com.telnevex.framework.taskrunner;

/**
 * 在【背景线程】中执行的顺序任务，投递到【单线程池】
 */
public class IrgSerialBackgroundTask extends IrgBackgroundTask{

    public IrgSerialBackgroundTask(String taskName, Runnable task) {
        super(taskName, task);
    }

    public IrgSerialBackgroundTask(String taskName, Runnable task, boolean delayed) {
        super(taskName, task, delayed);
    }

    @Override
    void dispatch(Runnable runnable) {
        IrgThreads.postOnSingleThreadExecutor(runnable);
    }

    @Override
    boolean isMainThread() {
        return false;
    }

    @Override
    boolean isSequential() {
        return true;
    }
}
