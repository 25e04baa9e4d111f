/*
 * Callback pair for a task operation: success, or failure with an IrgError.
 */
package com.welvanor.common.Task;

import com.telnevex.commons.utils.IrgError;

public interface IRGTaskOperationListener {
    void onSuccess();

    void onFail(IrgError error);
}
