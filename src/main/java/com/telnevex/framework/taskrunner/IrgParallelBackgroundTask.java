/*
 * A background task posted to the thread-pool executor. As non-sequential work it goes into its
 * phase's parallel list and is posted without waiting, either when the first background sequential
 * task comes up or after all sequential tasks are done.
 */
package com.telnevex.framework.taskrunner;

/**
 * 在【背景线程】中执行的并行任务，投递到【线程池】，执行顺序不保证
 */
public class IrgParallelBackgroundTask extends IrgBackgroundTask{

    public IrgParallelBackgroundTask(String taskName, Runnable task) {
        super(taskName, task);
    }

    public IrgParallelBackgroundTask(String taskName, Runnable task, boolean delayed) {
        super(taskName, task, delayed);
    }

    @Override
    void dispatch(Runnable runnable) {
        IrgThreads.postOnThreadPoolExecutor(runnable);
    }

    @Override
    boolean isMainThread() {
        return false;
    }

    @Override
    boolean isSequential() {
        return false;
    }
}
