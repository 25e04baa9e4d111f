/*
 * Runs a chain of signature and environment checks and reports whether the app may treat its
 * environment as acceptable. SecurityCheck first throws if the signing certificate's SHA-1 is not
 * in a fixed list. On debuggable builds, it then returns true early when checkWifiName matches.
 * Root, Xposed, Java tracing and emulator findings either throw or are posted to CrashReport, and
 * none of them changes the result. ADB being enabled, the debug.layout property, and a missing SIM
 * or a non-460 one each make it return false. The remaining public methods are helpers for these
 * checks, plus getMobileNetworkSignal, which only logs.
 */
package com.telnevex.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.bugly.crashreport.CrashReport;

import common.logging.core.DebugLog;
import vendor.security.core.EnvironmentChecker;

import java.security.MessageDigest;
import java.util.Locale;

/*
 * 安全检测工具类
 */
public class IrgSecurityUtils {

    //启动安全检测
    public static boolean SecurityCheck(Context context, boolean ignoreTest, boolean throwInstead) {

        if (checkSignNotOK(context)) {
            throw new SecurityException("checkSignNotOK");
        }

        //仅在可调试的包中截取wifi名，校验wifi为指定的，就认为可信
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && checkWifiName(context)) {
            return true;
        }

        // In these four checks, throwInstead chooses between throwing and reporting; after a
        // report, execution continues to the next check.
        if (EnvironmentChecker.checkIsRoot()) {
            if (throwInstead) {
                throw new SecurityException("checkIsRoot");
            } else {
                CrashReport.postCatchedException(new SecurityException("checkIsRoot"));
            }
        }

        if (EnvironmentChecker.checkXposedExistAndDisableIt()) {
            if (throwInstead) {
                throw new SecurityException("checkXposedExistAndDisableIt");
            } else {
                CrashReport.postCatchedException(new SecurityException("checkXposedExistAndDisableIt"));
            }
        }

        if (EnvironmentChecker.checkIsBeingTracedByJava()) {
            if (throwInstead) {
                throw new SecurityException("checkIsBeingTracedByJava");
            } else {
                CrashReport.postCatchedException(new SecurityException("checkIsBeingTracedByJava"));
            }
        }


        if (EnvironmentChecker.checkIsRunningInEmulator(context, null)) {
            if (throwInstead) {
                throw new SecurityException("checkIsRunningInEmulator");
            } else {
                CrashReport.postCatchedException(new SecurityException("checkIsRunningInEmulator"));
            }
        }


        // Here a set ignoreTest means the finding is thrown or reported, and otherwise it is only
        // logged. Either way, the method returns false at the first of these three checks that
        // hits, so the later ones are skipped.
        if (isADBEnableOpen(context)) {
            if (ignoreTest) {
                if (throwInstead) {
                    throw new SecurityException("isADBEnableOpen");
                } else {
                    CrashReport.postCatchedException(new SecurityException("isADBEnableOpen"));
                }
            } else {
                DebugLog.d("isADBEnableOpen");
            }
            return false;
        }


        if (isDebugLayoutOpen()) {
            if (ignoreTest) {
                if (throwInstead) {
                    throw new SecurityException("isDebugLayoutOpen");
                } else {
                    CrashReport.postCatchedException(new SecurityException("isDebugLayoutOpen"));
                }
            } else {
                DebugLog.d("isDebugLayoutOpen");
            }
            return false;
        }

        if (isNotChinaSIMReady(context)) {
            if (ignoreTest) {
                if (throwInstead) {
                    throw new SecurityException("isNotChinaSIMReady");
                } else {
                    CrashReport.postCatchedException(new SecurityException("isNotChinaSIMReady"));
                }
            } else {
                DebugLog.d("isNotChinaSIMReady");
            }
            return false;
        }

        return true;
    }

    /**
     * 校验签名是否不在允许的签名列表中
     */
    public static boolean checkSignNotOK(Context context) {
        String[] sign = new String[]{"50:8D:AC:B1:EB:DA:C2:55:35:75:15:9A:11:91:B0:06:2C:FE:FA:1C",
                "18:B1:06:D2:CF:4E:E0:E2:C7:1E:71:94:D9:EF:E0:AD:EA:9C:B2:A8",
                "67:60:A4:18:8B:84:D6:31:69:54:B6:F2:DA:4E:A8:A1:80:C5:46:11",
                "A1:C3:3B:A1:DB:05:A7:E1:DE:CF:F4:FB:8D:CD:B0:13:82:70:49:DB",
                "DB:87:C9:79:7A:1C:0C:54:E6:AC:A5:DB:4D:35:DA:E9:B3:DC:DB:12",
                "4F:51:6A:42:D4:DB:4A:6F:B7:EF:24:A7:5F:26:0D:86:B9:4D:1C:F2",
                "37:56:B6:86:03:31:BF:AA:1B:C1:5D:1C:99:6F:83:5F:09:C8:64:CD"};
        // The computed fingerprint uses upper-case hex pairs joined by colons; equalsIgnoreCase
        // also accepts lower-case entries.
        String signSHA1 = getSignSHA1(context);
        // No readable signature counts as not allowed.
        if (signSHA1 == null) {
            return true;
        }
        // The bound 7 equals the number of entries in sign; adding an entry requires raising it.
        for (int i = 0; i < 7; i++) {
            if (signSHA1.equalsIgnoreCase(sign[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkWifiName(Context context) {
        boolean isTrustedWifi = false;
        String wifiName = getConnectWifiSsid(context);
        // getSSID returns a UTF-8 name wrapped in double quotes, so a network called officenet-2
        // comes back as "\"officenet-2\"" and matches at index 1.
        if (wifiName.indexOf("officenet") > 0 || wifiName.indexOf("Home") > 0) {
            isTrustedWifi = true;
        }
        return isTrustedWifi;
    }


    public static String getConnectWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        DebugLog.d("wifiInfo: " + wifiInfo.toString());
        DebugLog.d("SSID: " + wifiInfo.getSSID());
        return wifiInfo.getSSID();
    }

    public static void getMobileNetworkSignal(Context context) {
        boolean hasSim = hasSimCard(context);
        if (!hasSim) {
            DebugLog.d("getMobileNetworkSignal: no sim card");
            return;
        }
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            // Once registered, the listener logs each signal-strength update the telephony service
            // delivers.
            PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);
                    // Converts GSM signal strength from ASU to dBm as 2 × ASU − 113; for example,
                    // 20 ASU gives −73 dBm.
                    DebugLog.d("Current mobileNetworkSignal：" + (2 * signalStrength.getGsmSignalStrength() - 113) + " dBm");
                }
            };

            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }


    /**
     * 获取签名SHA1
     */
    public static String getSignSHA1(Context context) {
        //获取当前应用包名
        try {
            String packageName = context.getPackageName();
            //获取签名信息
            Signature[] sign;
            // Above API 28, the certificates come from signingInfo; otherwise they come from the
            // older signatures field. Only the first signer is hashed.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES);
                sign = packageInfo.signingInfo.getApkContentsSigners();
            }else {
                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                sign = pi.signatures;
            }
            if (sign == null || sign.length <= 0) {
                return null;
            }
            byte[] certificate = sign[0].toByteArray();
            //获取SHA1
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(certificate);
            StringBuffer hexString = new StringBuffer();
            for (byte aPublicKey : publicKey) {
                // Masking with 0xFF stops sign extension, so the byte −1 becomes "FF" rather than
                // "FFFFFFFF". Single hex digits get a leading zero, so every byte contributes
                // exactly two characters.
                String appendString = Integer.toHexString(0xFF & aPublicKey).toUpperCase(Locale.US);
                if (appendString.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            //获取到SHA1
            String sHA1 = result.substring(0, result.length() - 1);
            return sHA1;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reads a hidden android.os.SystemProperties value through reflection; any failure is printed
     * and "" is returned.
     */
    public static String getSystemProperties(String prop) {
        String tmp = "";
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            tmp = (String) SystemProperties.getMethod("get", String.class).invoke(SystemProperties, prop);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states all count as having no
        // SIM.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isADBEnableOpen(Context context) {
        // The adb_enabled global setting defaults to 0 when unset; any positive value counts as
        // enabled.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0 ? true : false;
    }

    public static boolean isDebugLayoutOpen() {
        // The match is case-insensitive; an unset property comes back as "", which gives false.
        return getSystemProperties("debug.layout").equalsIgnoreCase("true");
    }

    // 460 is the mobile country code of China
    public static boolean isNotChinaSIMReady(Context context) {
        // A missing SIM short-circuits to true before the configuration's mcc is read.
        return !hasSimCard(context) || context.getResources().getConfiguration().mcc != 460;
    }


}
