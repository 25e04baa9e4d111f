/*
 * Collects app identity and attribution fields once, at construction. The app name and package
 * come from the ads context, app and capacity ids from analytics, and version name and code from
 * AppVersionInfo. The store comes from DeviceIds, and channel, media source, campaign and ad set
 * ids come from the attribution manager.
 */
package com.ad.adcaffe.Model;

import net.vallara.client.DeviceIds;
import net.vallara.lib.core.attribution.Attribution;
import net.vallara.lib.core.attribution.AttributionManager;
import net.vallara.ads.base.analytics.AcbAnalytics;
import net.vallara.etl.AdsContext;
import net.vallara.etl.AppVersionInfo;

class App {
    public String name;
    public String id;
    public String version;
    public String bundle;
    public Publisher publisher;
    public AppExt ext;
    public String capacity_id;
    public String channel;
    public String media;
    public String campaign_id;
    public String adset_id;
    public String store;
    public String sub_version;
    public int version_code;

    public App() {
        // ApplicationInfo.name is the manifest's android:name attribute, which is null when the
        // manifest declares none.
        name = AdsContext.getContext().getApplicationInfo().name;
        id = AcbAnalytics.getAppId();
        version = AppVersionInfo.getVersionName();
        bundle = AdsContext.getContext().getPackageName();
        publisher = new Publisher();
        ext = null;
        capacity_id = AcbAnalytics.getCapacityId();

        Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
        channel = attribution.getChannel();
        media = attribution.getMediaSource();
        campaign_id = attribution.getCampaignId();
        adset_id = attribution.getAdsetId();
        store = DeviceIds.getInstance().getStore();
        // parseInt throws NumberFormatException if the version code string is not a decimal
        // integer, and that aborts building the whole request.
        version_code = Integer.parseInt(AppVersionInfo.getVersionCode());
        sub_version = "";
    }
}
