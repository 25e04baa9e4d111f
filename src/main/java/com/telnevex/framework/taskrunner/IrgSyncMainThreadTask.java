/*
 * A task the runner calls directly on the calling thread, between the two posting phases. dispatch
 * can stay empty because runsInline keeps this task out of the phases that call dispatch.
 */
package com.telnevex.framework.taskrunner;

/**
 * 由【当前线程】直接调用执行的任务，不经过投递
 */
public class IrgSyncMainThreadTask extends IrgTask{

    public IrgSyncMainThreadTask(String taskName, Runnable task) {
        super(taskName, task);
    }

    @Override
    void dispatch(Runnable runnable) {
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
        return true;
    }

    @Override
    boolean runsFirst() {
        return true;
    }
}
