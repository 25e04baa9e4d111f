/*
 * Runs one unit of work on behalf of every task attached to it. start calls onStart once from
 * INIT. The subclass reports through onProgress, onSuccess or onFailed, and the success or failure
 * is sent to every attached task from a runnable posted on a timer. When the last task detaches,
 * the executor cancels itself.
 */
package com.welvanor.common.Task;

import com.telnevex.commons.utils.IrgError;

import java.util.ArrayList;
import java.util.List;

public abstract class IRGTaskExecutor {
    /**
     * Holds each attached task at most once.
     */
    private final List<IRGTask> tasks = new ArrayList<>();
    protected IRGTaskOperationStatus status = IRGTaskOperationStatus.INIT;
    protected boolean executeFinished = false;
    protected IRGTaskTimer callBackTimer;

    void removeTask(IRGTask operation) {
        this.tasks.remove(operation);
        if (tasks.isEmpty()) {
            cancel();
        }
    }

    void addTask(IRGTask operation) {
        if (!tasks.contains(operation)) {
            tasks.add(operation);
        }
    }

    /**
     * Clearing the timer means that a later onSuccess or onFailed would post a delivery again.
     */
    protected void cancel() {
        this.status = IRGTaskOperationStatus.CANCELED;
        if (callBackTimer != null) {
            callBackTimer.cancel();
            callBackTimer = null;
        }
    }

    protected IRGTaskOperationStatus getStatus() {
        return status;
    }

    protected abstract void onStart();

    protected final void start() {
        if (status == IRGTaskOperationStatus.INIT) {
            this.status = IRGTaskOperationStatus.RUNNING;
            onStart();
        }
    }

    protected void onFailed(final IrgError error) {
        // The status changes at once, but tasks are told later on the handler. Only the first of
        // onSuccess and onFailed posts a delivery, since a second call finds the timer already
        // set. The copy is needed because each executeFailed releases its task, which removes it
        // from tasks.
        this.status = IRGTaskOperationStatus.FAILED;
        if (callBackTimer == null) {
            callBackTimer = new IRGTaskTimer();
            callBackTimer.runAsync(new Runnable() {
                @Override
                public void run() {
                    List<IRGTask> operations = new ArrayList<>(tasks);
                    for (IRGTask operation : operations) {
                        operation.executeFailed(error);
                    }
                }
            });
        }
    }

    protected void onProgress(float progress) {
        // Unlike success and failure, progress reaches the tasks immediately on the caller's
        // thread.
        List<IRGTask> operations = new ArrayList<>(tasks);
        for (IRGTask operation : operations) {
            operation.executeProgress(progress);
        }
    }

    protected void onSuccess() {
        this.executeFinished = true;
        this.status = IRGTaskOperationStatus.SUCCESS;
        if (callBackTimer == null) {
            callBackTimer = new IRGTaskTimer();
            callBackTimer.runAsync(new Runnable() {
                @Override
                public void run() {
                    List<IRGTask> operations = new ArrayList<>(tasks);
                    for (IRGTask operation : operations) {
                        operation.executeSuccess();
                    }
                }
            });
        }
    }


}
