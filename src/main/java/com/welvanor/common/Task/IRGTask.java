/*
 * A task is a caller-facing handle on an executor, and several tasks can share one executor when a
 * dispatcher merges equal tasks. The constructor registers the task with its executor, the
 * executor reports the outcome through executeSuccess or executeFailed, and release then detaches
 * the task from the executor, the dispatcher and the timeout timer.
 */
package com.welvanor.common.Task;

import com.telnevex.commons.utils.IrgError;

import java.net.HttpURLConnection;

public abstract class IRGTask {
    protected IRGTaskExecutor executor;
    IRGTaskDispatcher dispatcher;
    /**
     * Moves from INIT to RUNNING on start, then ends as SUCCESS, FAILED or CANCELED.
     */
    protected IRGTaskOperationStatus status = IRGTaskOperationStatus.INIT;
    private IRGTaskOperationListener operationListener;
    private Object tag;
    private IRGTaskIsEqualListener isEqualListener;
    private IRGTaskTimer timer;

    protected IRGTask(IRGTaskExecutor executor) {
        this.executor = executor;
        executor.addTask(this);
    }

    /**
     * Removing the last task from an executor cancels that executor, and removal from the
     * dispatcher schedules the next dispatch.
     */
    private void release() {
        operationListener = null;
        executor.removeTask(this);
        if (dispatcher != null) {
            dispatcher.removeTask(this);
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Copying the executor's status means a task that joins an already running executor reads
     * RUNNING, so its start() does nothing. Leaving the old executor cancels it if no other task
     * remains on it.
     */
    void attachExecutor(IRGTaskExecutor executor) {
        this.executor.removeTask(this);
        this.executor = executor;
        this.status = executor.getStatus();
        this.executor.addTask(this);
    }


    public void cancel() {
        this.status = IRGTaskOperationStatus.CANCELED;
        release();
    }

    protected void executeFailed(IrgError error) {
        this.status = IRGTaskOperationStatus.FAILED;
        // The listener is called before release, because release clears it.
        if (operationListener != null) {
            operationListener.onFail(error);
        }
        release();
    }

    protected void executeProgress(float progress) {

    }

    protected void executeSuccess() {
        this.status = IRGTaskOperationStatus.SUCCESS;
        if (operationListener != null) {
            operationListener.onSuccess();
        }
        release();
    }

    protected IRGTaskExecutor getExecutor() {
        return executor;
    }

    public IRGTaskOperationStatus getStatus() {
        return status;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Reads the shared executor's flag, so every task on one executor gives the same answer.
     */
    public boolean isConnectionFinished() {
        return executor.executeFinished;
    }

    /**
     * The base version never matches, so a dispatcher never merges plain tasks into a group.
     */
    public boolean isEqualToTask(IRGTask task) {
        return false;
    }

    public void setOperationListener(IRGTaskOperationListener listener) {
        this.operationListener = listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Each call replaces the earlier timeout. The delay counts from this call, not from start(),
     * and on expiry the task fails with code 408. Release cancels this timer once the task
     * completes.
     */
    public void setTimeoutInterval(int timeout) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new IRGTaskTimer();
        timer.runAsync(new Runnable() {
            @Override
            public void run() {
                executeFailed(new IrgError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "executeTimeError"));
            }
        }, timeout);
    }

    /**
     * Only acts from INIT, and executor.start also only acts from INIT, so a shared executor's
     * onStart runs once however many tasks start.
     */
    public void start() {
        if (status == IRGTaskOperationStatus.INIT) {
            this.status = IRGTaskOperationStatus.RUNNING;
            executor.start();
        }
    }

    public interface IRGTaskIsEqualListener {
        boolean isEqual(IRGTask task);
    }
}
