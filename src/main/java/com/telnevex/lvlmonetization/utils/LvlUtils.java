/*
 * Reads two values for the monetization code: the server base URL from manifest meta-data, falling
 * back to a fixed host when the key is absent, and the app's version name.
 */
package com.telnevex.lvlmonetization.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telnevex.framework.IrgFrameworkManager;

public class LvlUtils {
    /** Manifest meta-data naming the level/switch server; without it the built-in host is used. */
    public static final String SERVER_URL_META_DATA = "monetize_server_url";

    public static String getServerUrl(Context context) {
        return IrgFrameworkManager.getMetaData(context, SERVER_URL_META_DATA, "https://service.example");
    }

    public static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A null version name, or a package lookup that fails, becomes an empty string, so
            // callers get a non-null value on both paths.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
