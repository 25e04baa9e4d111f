package net.vallara.ads.base;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

import net.vallara.etl.AcbConfig;

/**
 * The check adapters run before loading: whether a request's requirements (AcbAdRequest
 * getRequirements) hold on this device. "network": "wifi" needs a Wi-Fi connection, "any" (the
 * default) needs none; "package": an app that must be installed.
 */
public class AdUtils {

    public static boolean meetsRequirements(Context context, Map<String, ?> requirements) {
        if (requirements == null) {
            return true;
        }
        if ("wifi".equalsIgnoreCase(AcbConfig.optString(requirements, "any", "network")) && com.ad.adcaffe.adview.utils.AdUtils.getNetworkType(context) != 1) {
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
}
