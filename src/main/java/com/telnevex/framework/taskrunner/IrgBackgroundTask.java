package com.telnevex.framework.taskrunner;

public abstract class IrgBackgroundTask extends IrgTask {

    private final boolean delayed;

    public IrgBackgroundTask(String taskName, Runnable task) {
        this(taskName, task, false);
    }

    public IrgBackgroundTask(String taskName, Runnable task, boolean delayed) {
        super(taskName, task, delayed);
        this.delayed = delayed;
    }

    @Override
    boolean runsInline() {
        return false;
    }

    /**
     * The constructor's delayed flag also goes to IrgTask, so the task waits for runDelayedTasks.
     * Here it picks the phase: true posts in the first phase of that delayed run.
     */
    @Override
    boolean runsFirst() {
        return delayed;
    }

    @Override
    abstract void dispatch(Runnable runnable) ;
}
