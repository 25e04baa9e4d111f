/*
 * States of a task operation: initial, running, succeeded, failed or canceled.
 */
package com.welvanor.common.Task;

public enum IRGTaskOperationStatus {
    INIT, RUNNING, SUCCESS, FAILED, CANCELED
}
