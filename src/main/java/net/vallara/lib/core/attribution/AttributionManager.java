/*
 * Builds the install attribution from the host's channel and the package's first install time,
 * keeping it once init runs; before that, each read builds a fresh one from AdsContext's context
 * without storing it.
 */
package net.vallara.lib.core.attribution;

import android.app.Application;
import android.content.Context;

import net.vallara.client.DeviceIds;
import net.vallara.etl.AdsContext;

/**
 * Install attribution of the app, made from the install channel the host gives the ad core.
 */
public class AttributionManager {

    private static final AttributionManager instance = new AttributionManager();

    private volatile Attribution attribution;

    public static AttributionManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        attribution = build(application);
    }

    /** Never null. */
    public Attribution getCachedAttribution() {
        Attribution current = attribution;
        // Builds without caching, so every call made before init repeats the package lookup.
        return current != null ? current : build(AdsContext.getContext());
    }

    public boolean isOrganicOrUnknown() {
        // An empty channel or "organic", in any case, counts as organic.
        return getCachedAttribution().getAttributionStatus() == Attribution.STATUS_ORGANIC;
    }

    private static Attribution build(Context context) {
        long installTime = 0;
        try {
            // A failed lookup leaves the install time at 0.
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
        }
        return new Attribution(DeviceIds.getInstance().getChannel(), installTime);
    }
}
