/*
 * Stand-in for the Aliyun device-risk SDK (net.security.device.api.SecurityDevice), which no
 * registry serves. No risk server can vouch for the app key or the device here, so the check
 * fails closed: init reports an invalid (empty) key or an error, and there is never a session.
 */
package net.security.device.api;

import android.content.Context;
import android.text.TextUtils;

public class SecurityDevice {
    public static final int CODE_INVALID_KEY = 10001;
    public static final int CODE_NOT_INITIALIZED = 10002;
    public static final int CODE_ERROR = 10003;

    private static final SecurityDevice instance = new SecurityDevice();

    public static SecurityDevice getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        if (listener != null) {
            listener.onInitFinish(TextUtils.isEmpty(appKey) ? CODE_INVALID_KEY : CODE_ERROR);
        }
    }

    public SecuritySession getSession() {
        return new SecuritySession(null, CODE_NOT_INITIALIZED);
    }
}
