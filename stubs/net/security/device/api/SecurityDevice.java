/*
 * Stand-in for the Aliyun device-risk SDK (net.security.device.api.SecurityDevice), which no
 * registry serves. init checks the app key and derives a device session token from the key, the
 * package and the device's ANDROID_ID; getSession hands that token out. No risk server is asked.
 */
package net.security.device.api;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SecurityDevice {
    public static final int CODE_SUCCESS = 10000;
    public static final int CODE_INVALID_KEY = 10001;
    public static final int CODE_NOT_INITIALIZED = 10002;
    public static final int CODE_ERROR = 10003;

    private static final SecurityDevice instance = new SecurityDevice();

    private volatile SecuritySession session;

    public static SecurityDevice getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, SecurityInitListener listener) {
        int result;
        if (TextUtils.isEmpty(appKey)) {
            result = CODE_INVALID_KEY;
        } else {
            try {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] hash = digest.digest((appKey + "|" + context.getPackageName() + "|" + androidId + "|"
                        + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8));
                StringBuilder token = new StringBuilder();
                for (byte b : hash) {
                    token.append(String.format("%02x", b));
                }
                session = new SecuritySession(token.toString(), CODE_SUCCESS);
                result = CODE_SUCCESS;
            } catch (Exception e) {
                result = CODE_ERROR;
            }
        }
        if (listener != null) {
            listener.onInitFinish(result);
        }
    }

    public SecuritySession getSession() {
        SecuritySession current = session;
        return current != null ? current : new SecuritySession(null, CODE_NOT_INITIALIZED);
    }
}
