/*
 * Groups static device and app integrity checks and combines them in checkSecurity. Hard checks
 * (signature mismatch against VALID_SIGNATURES when DEBUG is set, then root, Xposed, Java tracing,
 * virtual APK and emulator) throw a SecurityException named after a SecurityCheck constant. Soft
 * checks (HTTP proxy, VPN interface, ADB, layout debugging and SIM country) return false and log
 * which one tripped; they throw only when throwOnFailure is set. Helpers read system settings,
 * hidden system properties through reflection, network interfaces and the package signing
 * certificate. The accessibility service list is shared static state, and
 * setEnabledAccessibilityServices must fill it before isAccessibilityServiceEnabled can match
 * anything.
 */
package org.zenlatec.core.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.zenlatec.AlexApplication;

import vendor.security.core.EnvironmentChecker;

public class SecurityUtils {

    static final String TAG = "SecurityUtils";

    /**
     * Shared by all callers: setEnabledAccessibilityServices replaces its contents and
     * isAccessibilityServiceEnabled reads it.
     */
    private static List<String> enabledAccessibilityServices = new ArrayList<>();

    /**
     * checkSecurity throws SecurityException with a constant's toString, which for an enum is its
     * name, so a caller can map the message back with valueOf.
     */
    public static enum SecurityCheck {
        OK,
        checkSignNotOK,
        checkIsRoot,
        checkXposedExistAndDisableIt,
        checkIsBeingTracedByJava,
        checkIsRunningInVirtualApk,
        checkIsRunningInEmulator,
        isWifiProxy,
        isDeviceInVPN,
        isADBEnableOpen,
        isDebugLayoutOpen,
        isNotChinaSIMReady,
        isEnableAccessibility
    }

    /**
     * Gates the signature check, every soft-check throw in checkSecurity, the logging of seen
     * accessibility services, and the stack-trace printing in the helpers.
     */
    public final static boolean DEBUG = true;

    // 允许的签名证书SHA1指纹
    static final String[] VALID_SIGNATURES = {
            "50:8D:AC:B1:EB:DA:C2:55:35:75:15:9A:11:91:B0:06:2C:FE:FA:1C",
            "18:B1:06:D2:CF:4E:E0:E2:C7:1E:71:94:D9:EF:E0:AD:EA:9C:B2:A8",
            "67:60:A4:18:8B:84:D6:31:69:54:B6:F2:DA:4E:A8:A1:80:C5:46:11",
            "A1:C3:3B:A1:DB:05:A7:E1:DE:CF:F4:FB:8D:CD:B0:13:82:70:49:DB",
            "DB:87:C9:79:7A:1C:0C:54:E6:AC:A5:DB:4D:35:DA:E9:B3:DC:DB:12",
            "4F:51:6A:42:D4:DB:4A:6F:B7:EF:24:A7:5F:26:0D:86:B9:4D:1C:F2",
            "37:56:B6:86:03:31:BF:AA:1B:C1:5D:1C:99:6F:83:5F:09:C8:64:CD",
    };

    /**
     * Calls the hidden static android.os.SystemProperties.get(String) through reflection, so the
     * receiver passed to invoke is ignored; any reflection failure returns the empty-string
     * default.
     */
    public static String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class);
            value = (String) getMethod.invoke(clazz, key);
        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
        }
        return value;
    }

    public static void setEnabledAccessibilityServices(List<String> services){
        // Clears the list first, so null or an empty list leaves no services registered.
        enabledAccessibilityServices.clear();
        if (services == null)
            return;
        enabledAccessibilityServices.addAll(services);
    }

    /**
     * Treats the device as on a VPN when any interface is named tun0 or ppp0; any exception while
     * listing interfaces counts as no VPN.
     */
    public static boolean isInVpn() {
        String name;
        List<NetworkInterface> interfaces;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                name = intf.getName();
                if ("tun0".equals(name) || "ppp0".equals(name)) {
                    Log.i("TAG", "isDeviceInVPN  current device is in VPN.");
                    return true;
                }
            }
        } catch (Exception e) {
            if (DEBUG)
                e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares the first signer's SHA-1 fingerprint with each allowed fingerprint, ignoring case.
     * When getSignatureSha1 returns null, equalsIgnoreCase(null) is false for every entry, so the
     * app counts as tampered.
     */
    public static boolean isSignatureTampered(Context context) {
        String from = getSignatureSha1(context);
        for (int i = 0; i < VALID_SIGNATURES.length; ++i) {
            String to = VALID_SIGNATURES[i];
            if (to.equalsIgnoreCase(from)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 综合安全检查
     * @param context
     * @param throwOnFailure 为true时代理、VPN、ADB、布局调试、SIM检查不通过也抛出异常
     * @return 通过时返回true
     */
    public static boolean checkSecurity(Context context, boolean throwOnFailure) {
        // Checks run in order and the first hard failure throws, so later checks are never
        // reached; for example, on a rooted emulator only checkIsRoot is reported.
        if (DEBUG && isSignatureTampered(context)) {
            throw new SecurityException(SecurityCheck.checkSignNotOK.toString());
        }

        // A debuggable build on a Wi-Fi network matched by isTestWifi skips every later check,
        // including the root and emulator checks, and returns true.
        if (AlexApplication.isDebuggable(context) && isTestWifi(context)) {
            return true;
        }

        // These five environment checks throw whatever the values of DEBUG and throwOnFailure.
        if (EnvironmentChecker.checkIsRoot()) {
            throw new SecurityException(SecurityCheck.checkIsRoot.toString());
        }

        if (EnvironmentChecker.checkXposedExistAndDisableIt()) {
            throw new SecurityException(SecurityCheck.checkXposedExistAndDisableIt.toString());
        }

        if (EnvironmentChecker.checkIsBeingTracedByJava()) {
            throw new SecurityException(SecurityCheck.checkIsBeingTracedByJava.toString());
        }

        if (EnvironmentChecker.checkIsRunningInVirtualApk("UniqueForever", null)) {
            throw new SecurityException(SecurityCheck.checkIsRunningInVirtualApk.toString());
        }

        if (EnvironmentChecker.checkIsRunningInEmulator(context, null)) {
            throw new SecurityException(SecurityCheck.checkIsRunningInEmulator.toString());
        }

        // Set by whichever soft check trips first; the else-if chain stops there, so with both a
        // proxy and a VPN active only isWifiProxy is logged.
        String logWho;

        // 以下的校验只在throwOnFailure为true时抛异常
        if (isProxyEnabled(context)) {
            // Throws only when DEBUG and throwOnFailure are both true; otherwise the condition is
            // recorded and the method returns false.
            if (DEBUG && throwOnFailure) {
                throw new SecurityException(SecurityCheck.isWifiProxy.toString());
            }
            logWho = "isWifiProxy";
        } else if (isInVpn()) {
            if (DEBUG && throwOnFailure) {
                throw new SecurityException(SecurityCheck.isDeviceInVPN.toString());
            }
            logWho = "isDeviceInVPN";
        } else if (isAdbEnabled(context)) {
            if (DEBUG && throwOnFailure) {
                throw new SecurityException(SecurityCheck.isADBEnableOpen.toString());
            }
            logWho = "isADBEnableOpen";
        } else  if (isDebugLayoutOpen(context)) {
            if (DEBUG && throwOnFailure) {
                throw new SecurityException(SecurityCheck.isDebugLayoutOpen.toString());
            }
            logWho = "isDebugLayoutOpen";
        } else if (isNotChinaSim(context)) {
            if (DEBUG && throwOnFailure) {
                throw new SecurityException(SecurityCheck.isNotChinaSIMReady.toString());
            }
            logWho = "isNotChinaSIMReady";
        } else {
            // Reached only when no soft check trips.
            return true;
        }
        Log.d(TAG, logWho);
        return false;
    }

    public static boolean isTestWifi(Context context) {
        String ssid = getWifiSsid(context);
        // indexOf gives -1 when the substring is absent, so a match must start after the first
        // character; getSSID wraps a UTF-8 name in double quotes, so a name that begins with the
        // substring is found at index 1.
        return ssid.indexOf("igel") > 0;
    }

    /**
     * 获取连接wifi的ssid
     * @param context
     * @return
     */
    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        Log.d(TAG, "wifiInfo: " + wifiInfo.toString());
        Log.d(TAG, "SSID: " + wifiInfo.getSSID());
        // When location permission is missing or no network is connected, Android returns a
        // placeholder SSID instead of the real name.
        return wifiInfo.getSSID();
    }

    /**
     * 获取移动网络信号强度
     * @param context
     */
    public static void logMobileSignalStrength(Context context) {
        // Without a ready SIM there is nothing to listen to, so the method returns before
        // registering a listener.
        if (!isSimReady(context)) {
            Log.d(TAG, "getMobileNetworkSignal: no sim card");
            return;
        }
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        // Nothing is returned; the strength is only logged from the callback each time it changes.
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // Converts the GSM ASU value to dBm with 2 × ASU − 113; for example, ASU 20 gives
                // −73 dBm.
                Log.d(TAG, "Current mobileNetworkSignal：" + (signalStrength.getGsmSignalStrength() * 2 - 113) + " dBm");
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static String getSignatureSha1(final Context context) {
        try {
            String packageName = context.getPackageName();
            Signature[] sigs;
            // Build.VERSION_CODES.P is API 28, so API 29 and later use GET_SIGNING_CERTIFICATES
            // and earlier versions use GET_SIGNATURES.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // A package without signing information has no certificate to match.
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                sigs = signingInfo == null ? null : signingInfo.getApkContentsSigners();
            } else {
                sigs = context.getPackageManager().getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES).signatures;
            }

            if (sigs != null && sigs.length > 0) {
                // Only the first signer is fingerprinted.
                Signature sig = sigs[0];
                final byte[] rawCert = sig.toByteArray();
                final MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                final byte[] raw = sha1.digest(rawCert);
                final StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < raw.length; i++) {
                    // Masking with 0xFF stops sign extension; for example, byte -1 becomes "FF"
                    // rather than "FFFFFFFF".
                    final String appendString = Integer.toHexString(0xFF & raw[i]).toUpperCase(Locale.US);
                    // Pads one-digit values so each byte takes two characters; for example, 0x0A
                    // becomes "0A".
                    if (appendString.length() == 1) hexString.append("0");
                    hexString.append(appendString);
                    hexString.append(":");
                }
                final String ret = hexString.toString();
                // Drops the trailing colon: a 20-byte SHA-1 gives 60 characters before and 59
                // after, which matches the VALID_SIGNATURES format.
                return ret.substring(0, ret.length() - 1);
            }
        } catch (final PackageManager.NameNotFoundException x) {
            if (DEBUG)
                x.printStackTrace();
        } catch (final NoSuchAlgorithmException x) {
            if (DEBUG)
                x.printStackTrace();
        }
        // Null means the package was not found, SHA1 is unavailable, or there is no signer.
        return null;
    }

    public static boolean isSimReady(final Context context) {
        TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts; absent, locked or unknown states all return false.
        int simState = mTelephonyManager.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isAdbEnabled(final Context context) {

        // A missing setting defaults to 0 and therefore reads as disabled.
        boolean adbEnabled = Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.ADB_ENABLED, 0) > 0;

        return adbEnabled;
    }

    public static boolean isDebugLayoutOpen(final Context context) {
        String strDebugLayout = getSystemProperty("debug.layout");
        // An unset property or a failed lookup gives an empty string, which reads as off; only
        // "true" in any letter case counts.
        return strDebugLayout.equalsIgnoreCase("true");
    }

    public static boolean isAccessibilityEnabled(final Context context) {
        int accessibilityEnabled = 0;
        boolean result = false;
        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent,
            // and the catch turns that into false.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            if (accessibilityEnabled == 1) {
                TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                String settingValue = Settings.Secure.getString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    splitter.setString(settingValue);
                    // Each enabled service is only logged here; the result depends on the master
                    // switch alone.
                    while (splitter.hasNext()) {
                        String accessibilityService = splitter.next();
                        if (DEBUG) {
                            EventLogger.logEvent(context, "accessibilityService", accessibilityService);
                        }
                    }
                }
            }
        } catch (Settings.SettingNotFoundException e) {
            accessibilityEnabled = 0;
            EventLogger.logEvent(context, "checkSignature", "isEnableAccessibility throws: " + e.toString());
        }
        result = (accessibilityEnabled == 1);

        return result;
    }

    public static boolean isAccessibilityServiceEnabled(final Context context) {
        // Requires the accessibility master switch, then looks for any colon-separated enabled
        // service name that is also in enabledAccessibilityServices; with an empty list the method
        // returns false.
        if (isAccessibilityEnabled(context)) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');

            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessibilityService = splitter.next();

                    if (enabledAccessibilityServices.contains(accessibilityService)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * MCC 460 is mainland China's mobile country code, read here from the resource configuration;
     * any other value, or no ready SIM, returns true.
     */
    public static boolean isNotChinaSim(final Context context) {

        // 没有sim卡时也返回true
        return !isSimReady(context) || context.getResources().getConfiguration().mcc != 460;
    }

    public static boolean isProxyEnabled(final Context context) {

        boolean enabled;
        String host;
        int port;


        // ICE_CREAM_SANDWICH is API 14, so on API 14 and later the JVM http.proxyHost and
        // http.proxyPort properties are read, while earlier versions use android.net.Proxy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 4.0 及以上
            host = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            // A missing port becomes -1; a non-numeric port makes parseInt throw
            // NumberFormatException, which is not caught here.
            port = Integer.parseInt((portStr != null ? portStr : "-1"));
        } else {
            host = android.net.Proxy.getHost(context);
            port = android.net.Proxy.getPort(context);
        }

        enabled = !((host == null || TextUtils.isEmpty(host)) || (port == -1));
        return enabled;
    }
}
