package net.vallara.ads.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;

import net.vallara.etl.AcbConfig;

/**
 * The check adapters run before loading: whether a request's requirements (AcbAdRequest
 * getRequirements) hold on this device. "network": "wifi" needs a Wi-Fi connection, "any" (the
 * default) needs none; "package": an app that must be installed.
 */
public class AdUtils2 {

    public static boolean meetsRequirements(Context context, Map<String, ?> requirements) {
        if (requirements == null) {
            return true;
        }
        if ("wifi".equalsIgnoreCase(AcbConfig.optString(requirements, "any", "network")) && !isWifiConnected(context)) {
            return false;
        }
        String requiredPackage = AcbConfig.optString(requirements, null, "package");
        if (requiredPackage != null) {
            try {
                context.getPackageManager().getPackageInfo(requiredPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
