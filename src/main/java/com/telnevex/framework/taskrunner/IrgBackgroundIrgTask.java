package com.telnevex.framework.taskrunner;

public abstract class IrgBackgroundIrgTask extends IrgTask {

    private final boolean delayed;

    public IrgBackgroundIrgTask(String taskName, Runnable task) {
        this(taskName, task, false);
    }

    public IrgBackgroundIrgTask(String taskName, Runnable task, boolean delayed) {
        super(taskName, task);
        this.delayed = delayed;
    }

    @Override
    boolean runsInline() {
        return false;
    }

    /**
     * The constructor's delayed flag picks the phase here: true posts in the first phase. The flag
     * is not passed to IrgTask.
     */
    @Override
    boolean runsFirst() {
        return delayed;
    }

    @Override
    abstract void dispatch(Runnable runnable) ;
}
