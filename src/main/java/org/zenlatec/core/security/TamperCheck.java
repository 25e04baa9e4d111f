/*
 * Verifies the app's signing certificate and wraps a native library that has its own checks.
 * verifySignature hashes the first signing certificate with SHA-1, renders the hash as uppercase
 * hex, and looks it up in SecurityUtils.VALID_SIGNATURES after stripping colons. init stores the
 * Application used for analytics and loads the native library; validate and nativeCheck need that
 * load to have succeeded.
 */
package org.zenlatec.core.security;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class TamperCheck {
    private static Application application;
    public static final String TAG = TamperCheck.class.getSimpleName();

    public boolean verifySignature(Context context) throws PackageManager.NameNotFoundException {
        try {
            // Only the first certificate is checked; with no certificates, or when SHA-1 is
            // unavailable, the result is false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures.length > 0) {
                Signature signature = signatures[0];
                String sha1 = sha1HexOfBytes(signature.toByteArray());
                return isKnownSignature(sha1);
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return false;
    }

    private boolean isKnownSignature(String sha1) {
        for (String s : SecurityUtils.VALID_SIGNATURES) {
            // Colons are stripped and the comparison is case-sensitive, so listed fingerprints
            // must use uppercase hex to match toHex.
            String known = s.replace(":", "");
            if (known.equals(sha1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the UTF-8 bytes of the string and returns the result as uppercase hex.
     */
    public static String sha1HexOfString(String string) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(string.getBytes("utf8"));
        return toHex(md.digest());
    }

    public static String sha1HexOfBytes(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.update(bytes);
        return toHex(md.digest());
    }

    public static String toHex(byte[] bytes) {
        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking turns signed bytes into 0-255: byte -1 becomes 255 and renders as FF, and
            // byte 10 renders as 0A.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    //load so
    public static void init(Application app) {
        // The Application is stored first because the analytics events in loadNativeLibrary are
        // sent with it.
        application = app;
        loadNativeLibrary();
    }

    public static native void validate();

    public static native boolean nativeCheck();

    private static void loadNativeLibrary() {
        try {
            System.loadLibrary("secanti");

            MobclickAgent.onEvent(application, "TamperCheckInit", "ok");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.d(TAG, "fail to load library");
            MobclickAgent.onEvent(application, "TamperCheckInit", new HashMap<String, String>(){
                {
                    put("ex", e.toString());
                }
            });

        }
    }

}
