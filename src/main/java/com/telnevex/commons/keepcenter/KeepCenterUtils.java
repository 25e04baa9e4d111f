package com.telnevex.commons.keepcenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.vallara.common.utils.HashUtils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Network state and the connection signature: the secret key is the SHA-256 hex of the
 * configured hash key, and the signature is the HMAC-SHA256 hex of the connection path under it.
 */
public class KeepCenterUtils {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String toSecretKey(String rawKey) {
        return HashUtils.hash(rawKey == null ? "" : rawKey);
    }

    public static String sign(String subUrl, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(subUrl.getBytes(StandardCharsets.UTF_8))) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
