package org.zenlatec.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.zenlatec.AlexApplication;

import vendor.security.core.EnvironmentChecker;

/**
 * 设备和系统相关
 */

public class SecurityUtils {

    static final String TAG = "SecurityUtils";


    /**
     * 通过反射读取系统属性，失败时返回空串
     */
    public static String getSystemProperty(String s) {
        String result = "";
        try {
            @SuppressWarnings("rawtypes")
            Class SystemProperties = Class.forName("android.os.SystemProperties");

            @SuppressWarnings("unchecked")
            Method method = SystemProperties.getMethod("get", new Class[]{String.class});

            Object[] params = new Object[]{s};

            result = (String) method.invoke(SystemProperties,
                    params);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * 验证安装包签名
     *
     * @return true 签名不合法
     */
    public static boolean isSignatureValid(Context mContext) {
        String[] per_cert = {
                "50:8D:AC:B1:EB:DA:C2:55:35:75:15:9A:11:91:B0:06:2C:FE:FA:1C",
                "18:B1:06:D2:CF:4E:E0:E2:C7:1E:71:94:D9:EF:E0:AD:EA:9C:B2:A8",
                "67:60:A4:18:8B:84:D6:31:69:54:B6:F2:DA:4E:A8:A1:80:C5:46:11",
                "A1:C3:3B:A1:DB:05:A7:E1:DE:CF:F4:FB:8D:CD:B0:13:82:70:49:DB",
                "DB:87:C9:79:7A:1C:0C:54:E6:AC:A5:DB:4D:35:DA:E9:B3:DC:DB:12",
                "4F:51:6A:42:D4:DB:4A:6F:B7:EF:24:A7:5F:26:0D:86:B9:4D:1C:F2","37:56:B6:86:03:31:BF:AA:1B:C1:5D:1C:99:6F:83:5F:09:C8:64:CD"};
        String cert = getApkSignatureSha1(mContext);
        boolean valid = true;
        for (String s_per_cert : per_cert) {
            if (s_per_cert.equalsIgnoreCase(cert)) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * 验证安全性
     */
    public static boolean checkEnvironment(Context context, boolean shouldThrowOnError) {
        if (isSignatureValid(context))
            throw new SecurityException("checkSignNotOK");
        if (AlexApplication.isDebuggable(context) && isWifiExcluded(context)) {
            return true;
        }

        if (EnvironmentChecker.checkIsRoot())
            throw new SecurityException("checkIsRoot");

        if (EnvironmentChecker.checkXposedExistAndDisableIt())
            throw new SecurityException("checkXposedExistAndDisableIt");

        if (EnvironmentChecker.checkIsBeingTracedByJava())
            throw new SecurityException("checkIsBeingTracedByJava");

        if (EnvironmentChecker.checkIsRunningInVirtualApk("UniqueForever", null))
            throw new SecurityException("checkIsRunningInVirtualApk");

        if (EnvironmentChecker.checkIsRunningInEmulator(context, null))
            throw new SecurityException("checkIsRunningInEmulator");
        if (isAdbEnabled(context)) {
            if (shouldThrowOnError)
                throw new SecurityException("isADBEnableOpen");
            Log.d(TAG, "isADBEnableOpen");
            return false;
        }
        if (isDebugLayoutEnabled(context)) {
            if (shouldThrowOnError)
                throw new SecurityException("isDebugLayoutOpen");
            Log.d(TAG, "isDebugLayoutOpen");
            return false;
        }
        if (isNotChinaSim(context)) {
            if (shouldThrowOnError)
                throw new SecurityException("isNotChinaSIMReady");
            Log.d(TAG, "isNotChinaSIMReady");
            return false;
        }
        return true;
    }

    /**
     * 当前wifi ssid 中包含指定字样
     *
     * @param context
     * @return
     */
    public static boolean isWifiExcluded(Context context) {
        final String wifiSsid = getWifiSsid(context);
        if (wifiSsid.indexOf("igel") > 0) {
            return true;
        }
        return false;
    }

    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        Log.d(TAG, "wifiInfo: " + wi.toString());
        Log.d(TAG, "SSID: " + wi.getSSID());
        return wi.getSSID();
    }

    /**
     * 监测移动网络信号强度
     *
     * @param context
     */
    public static void logMobileSignalStrength(Context context) {
        //SIM卡可用时才监听
        if (isSimReady(context)) {

            //获取TelephonyManager对象
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //创建PhoneStateListener对象
            PhoneStateListener listener = new PhoneStateListener() {
                //复写onSignalStrengthsChanged()
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    super.onSignalStrengthsChanged(signalStrength);

                    // 获得手机信号强度
                    int Asu = signalStrength.getGsmSignalStrength();
                    int dbm = -113 + 2 * Asu;
                    String msg = "Current mobileNetworkSignal：" + dbm + " dBm";
                    Log.d(TAG, msg);

                }
            };
            //通过TelephonyManager注册监听
            if (tm != null) {
                tm.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } else {
            Log.d(TAG, "getMobileNetworkSignal: no sim card");
        }


    }

    /**
     * 获取安装包 签名 SHA1
     *
     * @return 冒号分隔的大写十六进制串，获取失败返回 null
     */
    public static String getApkSignatureSha1(Context context) {
        try {
            String pkgName = context.getPackageName();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // A package without signing information has no certificate to match.
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                signatures = signingInfo == null ? null : signingInfo.getApkContentsSigners();
            } else {
                signatures = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures != null && signatures.length > 0) {
                byte[] cert = signatures[0].toByteArray();
                byte[] publicKey = MessageDigest.getInstance("SHA1").digest(cert);
                int i;
                StringBuffer hexString = new StringBuffer();
                for (i = 0; i < publicKey.length; i++) {
                    String appendString = Integer.toHexString(0xFF & publicKey[i])
                            .toUpperCase(Locale.US);
                    if (appendString.length() == 1)
                        hexString.append("0");
                    hexString.append(appendString);
                    hexString.append(":");
                }

                String result = hexString.toString();
                return result.substring(0, result.length() - 1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断SIM卡是否可用
     *
     * @param context
     * @return
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }


    /**
     * 检查ADB是否开启
     *
     * @param context
     * @return true 开启 false 关闭
     */
    public static boolean isAdbEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

    /**
     * 检查系统属性 debug.layout（显示布局边界）
     *
     * @param context
     * @return true 已开启
     */
    public static boolean isDebugLayoutEnabled(Context context) {
        return getSystemProperty("debug.layout").equalsIgnoreCase("true");
    }


    /**
     * 是否不是中国sim卡
     * SIM卡不可用或 mcc 不为 460 时返回 true
     *
     * @param context
     * @return
     */
    public static boolean isNotChinaSim(Context context) {
        if (!isSimReady(context))
            return true;
        Configuration cfg = context.getResources().getConfiguration();
        int mcc = cfg.mcc;
        if (mcc != 460) {
            return true;
        }
        return false;
    }
}
