package net.vallara.etl;

import android.content.pm.PackageInfo;

/**
 * Version of the host app, read from its package info.
 */
public class AppVersionInfo {

    private static PackageInfo packageInfo() {
        try {
            return AdsContext.getContext().getPackageManager().getPackageInfo(AdsContext.getContext().getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The version code as a decimal string ("0" when unknown). */
    @SuppressWarnings("deprecation")
    public static String getVersionCode() {
        PackageInfo info = packageInfo();
        return String.valueOf(info != null ? info.versionCode : 0);
    }

    /** The version that shipped configs belong to. */
    public static String getVersion() {
        return getVersionName();
    }
}
