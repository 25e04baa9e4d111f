/*
 * Builds and sends one fetch analytics event for a placement on the shared executor handler, so
 * the caller returns at once. Each ad in the list becomes an item describing its vendor request,
 * and the FetchInfo fields form the request part. Device, app, locale, network and cached
 * attribution data fill the rest of the event. The serialized bytes are logged and then posted
 * under the "ad_event" type. Any exception inside the task is caught and printed, so a failed
 * report never reaches the caller.
 */
package net.vallara.fetch.report;

import android.os.Build;
import android.text.TextUtils;

import com.ad.adcaffe.adview.utils.AdUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.vallara.AppContextHolder;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AdProviderHelper;
import net.vallara.client.DeviceIds;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.etl.AppVersionInfo;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.etl.EtlUidUtil;
import net.vallara.internal.common.etl.EtlProto;
import net.vallara.lib.core.attribution.Attribution;
import net.vallara.lib.core.attribution.AttributionManager;
import net.vallara.ads.base.analytics.AcbAnalytics;

public class FetchReporter {
    /**
     * The list and fetchInfo are read later on the handler thread, not at call time, so changes
     * the caller makes after this returns can show up in the event. A null list or fetchInfo
     * throws inside the task, the catch swallows it, and nothing is sent.
     */
    public static void reportFetch(final String placement, final List<AcbAd> list, final FetchInfo fetchInfo) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    List linkedList = new LinkedList<>();
                    // An empty ad list still produces an event, just with no items.
                    if (!list.isEmpty()) {
                        for (AcbAd ad : list) {
                            // The item's vendor name is the second element of the pair that
                            // parseProvider returns for the raw vendor name. The item also carries
                            // the formatted vendor config, ad unit id, waterfall id and weight.
                            AcbAdRequest vendorConfig = ad.getVendorConfig();
                            EtlProto.EventItem.Builder itemBuilder = EtlProto.EventItem.newBuilder()
                                    .setVendorName(AdProviderHelper.parseProvider(vendorConfig.getVendorName()).second)
                                    .setVendorInfo(EtlParamsUtils.formatVendorConfig(vendorConfig))
                                    .setPlacementId(vendorConfig.getAdUnitId()).setWaterfallId(ad.getWaterfallId())
                                    .setWeight(vendorConfig.getWeight());
                            // Vendor names with the prefix checked here report their mediation
                            // parameters instead of the ordinary vendor parameters.
                            itemBuilder.setVendorParams(vendorConfig.getVendorName().startsWith("TOUTIAOMD")
                                    ? vendorConfig.getMediationParams() : vendorConfig.getVendorParams());
                            linkedList.add(itemBuilder.build());
                        }
                    }
                    // The int index is sent as a string, so index 3 becomes "3". The other
                    // FetchInfo fields are sent as ints.
                    EtlProto.FetchRequest.Builder requestBuilder = EtlProto.FetchRequest.newBuilder().setPlacement(placement)
                            .setName(fetchInfo.getName()).setPriority(fetchInfo.getPriority()).setIndex("" + fetchInfo.getIndex())
                            .setCount(fetchInfo.getCount()).setMode(fetchInfo.getMode()).setState(fetchInfo.getState())
                            .addAllItems(linkedList);
                    // Attribution comes from the cached value, so this task starts no lookup of
                    // its own. A null cache would make the attribution getters below throw, and
                    // the catch would drop the event.
                    Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                    long currentTimeMillis = System.currentTimeMillis();
                    // The timezone offset is the default zone's raw offset in milliseconds,
                    // without daylight saving. Network type and attribution status are turned into
                    // strings, and the device id fills both the device id and the user id.
                    EtlProto.FetchEvent.Builder eventBuilder = EtlProto.FetchEvent.newBuilder().setEventName("fetch")
                            .setTimestamp(currentTimeMillis).setTimezoneOffset(TimeZone.getDefault().getRawOffset())
                            .setRequest(requestBuilder).setAppVersion(AppVersionInfo.getVersionName())
                            .setAppVersionCode(AppVersionInfo.getVersionCode())
                            .setPackageName(AdsContext.getContext().getPackageName())
                            .setAppVersion(AcbAnalytics.getAppVersion()).setAppChannel(AcbAnalytics.getAppChannel())
                            .setNetworkType("" + AdUtils.getNetworkType(AdsContext.getContext()))
                            .setSdkVersion(EtlParamsUtils.sdkVersion).setSessionId(AdsContext.getSessionId())
                            .setMediaSource(attribution.getMediaSource()).setDeviceId(DeviceIds.getInstance().getDeviceId())
                            .setCountry(Locale.getDefault().getCountry()).setBrand(Build.BRAND).setModel(Build.MODEL)
                            .setOsVersion(Build.VERSION.RELEASE).setOs("Android").setDeviceType(DeviceIds.getInstance().getDeviceType())
                            .setAdvertisingId(EtlUidUtil.getGoogleAdId())
                            .setClientKey(AcbAnalytics.getAppId())
                            .setUserId(DeviceIds.getInstance().getDeviceId()).setCampaign(attribution.getCampaign())
                            .setCampaignId(attribution.getCampaignId()).setAdSet(attribution.getAdSet())
                            .setAdGroup(attribution.getAdGroup()).setAttributionStatus("" + attribution.getAttributionStatus());
                    // The customer id is set only when one is present; otherwise the field is left
                    // unset rather than empty.
                    if (!TextUtils.isEmpty(DeviceIds.getInstance().getCustomerUserId())) {
                        eventBuilder.setCustomerId(DeviceIds.getInstance().getCustomerUserId());
                    }
                    // The uid value and source are attached only when the app context reports GDPR
                    // as enabled.
                    if (AppContextHolder.getInstance().isGdprEnabled()) {
                        eventBuilder.setUidValue(EtlUidUtil.getUidInfo().value).setUidSource(EtlUidUtil.getUidInfo().source);
                    }
                    // The String built from the bytes is used only for the debug log and uses the
                    // default charset. The raw bytes are what gets posted.
                    byte[] data = eventBuilder.build().toByteArray();
                    AcbLog.debug(EtlParamsUtils.logTag, "logFetchAd   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
