/*
 * A task kind that the runner posts to the main thread through IrgThreads instead of running it on
 * the caller's thread. As sequential main-thread work it is sorted ahead of background sequential
 * tasks, and the runner waits for it to finish before posting the next one. It belongs to the
 * second posting phase, and its delayed flag only defers it to runDelayedTasks.
 */
package com.telnevex.framework.taskrunner;

/**
 * 投递到【主线程】执行的顺序任务，通过 IrgThreads.postOnMainThread 异步执行
 */
public class IrgAsyncMainThreadTask extends IrgTask{

    public IrgAsyncMainThreadTask(String taskName, Runnable task) {
        super(taskName, task);
    }

    public IrgAsyncMainThreadTask(String taskName, Runnable task, boolean delayed) {
        super(taskName, task, delayed);
    }

    @Override
    void dispatch(Runnable runnable) {
        IrgThreads.postOnMainThread(runnable);
    }

    @Override
    boolean isMainThread() {
        return true;
    }

    @Override
    boolean isSequential() {
        return true;
    }

    @Override
    boolean runsInline() {
        return false;
    }

    @Override
    boolean runsFirst() {
        return false;
    }
}
