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
import net.vallara.ads.base.AcbVendorConfig;
import net.vallara.ads.base.VendorNameUtils;
import net.vallara.client.DeviceIds;
import net.vallara.etl.AcbExecutors;
import net.vallara.etl.AcbLog;
import net.vallara.etl.AdsContext;
import net.vallara.etl.AppVersionInfo;
import net.vallara.internal.base.utils.DeviceInfo;
import net.vallara.etl.EtlParamsUtils;
import net.vallara.etl.EventProtos;
import net.vallara.etl.SessionInfo;
import net.vallara.lib.core.attribution.Attribution2;
import net.vallara.lib.core.attribution.AttributionManager;
import net.vallara.internal.tools.analytics.AcbAnalytics;

/**
 * Builds one protobuf "fetch" event for a placement fetch and sends it to the upload pipeline as
 * an "ad_event".
 */
public class FetchReporter {
    /**
     * Returns at once. The list and fetchInfo are read later on the executor thread, so the caller
     * must not change the list after passing it. Any exception, including a null list or config,
     * is printed and the event is dropped.
     */
    public static void reportFetch(final String str, final List<AcbAd> list, final FetchInfo fetchInfo) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    List linkedList = new LinkedList<>();
                    // An empty list still sends an event, just with no items.
                    if (!list.isEmpty()) {
                        for (AcbAd ad : list) {
                            AcbVendorConfig vendorConfig = ad.getVendorConfig();
                            EventProtos.EventItem.Builder itemBuilder = EventProtos.EventItem.newBuilder()
                                    .setVendorName((String) VendorNameUtils.parseVendorName(vendorConfig.getVendorName()).second)
                                    .setVendorInfo(EtlParamsUtils.formatVendorConfig(vendorConfig))
                                    .setPlacementId(vendorConfig.getPlacementId()).setWaterfallId(ad.getWaterfallId())
                                    .setWeight(vendorConfig.getWeight());
                            // Vendors whose name starts with "TOUTIAOMD" report their mediation
                            // params in place of their vendor params.
                            itemBuilder.setVendorParams(vendorConfig.getVendorName().startsWith("TOUTIAOMD")
                                    ? vendorConfig.getMediationParams() : vendorConfig.getVendorParams());
                            linkedList.add(itemBuilder.build());
                        }
                    }
                    EventProtos.FetchRequest.Builder requestBuilder = EventProtos.FetchRequest.newBuilder().setPlacement(str)
                            .setName(fetchInfo.getName()).setPriority(fetchInfo.getPriority()).setIndex(fetchInfo.getIndex())
                            .setCount(fetchInfo.getCount()).setMode(fetchInfo.getMode()).setState(fetchInfo.getState())
                            .addAllItems(linkedList);
                    Attribution2 attribution = AttributionManager.getInstance().getAttribution();
                    long currentTimeMillis = System.currentTimeMillis();
                    // getRawOffset leaves out daylight saving, so a zone reports the same offset
                    // all year.
                    EventProtos.FetchEvent.Builder eventBuilder = EventProtos.FetchEvent.newBuilder().setEventName("fetch")
                            .setTimestamp(currentTimeMillis).setTimeZoneOffset(TimeZone.getDefault().getRawOffset())
                            .setFetchRequest(requestBuilder).setAppVersion(AppVersionInfo.getVersionName())
                            .setAppVersionCode(AppVersionInfo.getVersionCode())
                            .setPackageName(AdsContext.getContext().getPackageName())
                            .setAnalyticsId(AcbAnalytics.getAnalyticsId()).setAnalyticsChannel(AcbAnalytics.getAnalyticsChannel())
                            .setNetworkType("" + AdUtils.getNetworkType(AdsContext.getContext()))
                            .setSdkVersion(EtlParamsUtils.SDK_VERSION).setSessionId(SessionInfo.getSessionId())
                            .setMediaSource(attribution.getMediaSource()).setDeviceId(DeviceIds.getInstance().getDeviceId())
                            .setCountry(Locale.getDefault().getCountry()).setBrand(Build.BRAND).setModel(Build.MODEL)
                            .setOsVersion(Build.VERSION.RELEASE).setPlatform("Android").setDeviceType(DeviceInfo.getDeviceType())
                            .setAdvertisingId(DeviceIds.getInstance().getAdvertisingId())
                            .setAppKey(AppContextHolder.getInstance().getAppKey())
                            .setUserId(DeviceIds.getInstance().getUserId()).setCampaign(attribution.getCampaign())
                            .setCampaignId(attribution.getCampaignId()).setAdSet(attribution.getAdSet())
                            .setAdGroup(attribution.getAdGroup()).setAttributionStatus("" + attribution.getAttributionStatus());
                    // The custom user id is set only when it is non-empty; otherwise the field
                    // stays unset.
                    if (!TextUtils.isEmpty(AppContextHolder.getInstance().getCustomUserId())) {
                        eventBuilder.setCustomUserId(AppContextHolder.getInstance().getCustomUserId());
                    }
                    // Extra device value and source are attached only when the app context enables
                    // them.
                    if (AppContextHolder.getInstance().isExtraInfoEnabled()) {
                        eventBuilder.setExtraValue(DeviceInfo.getExtraInfo().value).setExtraSource(DeviceInfo.getExtraInfo().source);
                    }
                    byte[] toByteArray = eventBuilder.build().toByteArray();
                    // The payload is binary protobuf, so this log line is not readable text.
                    AcbLog.debug(EtlParamsUtils.TAG, "logFetchAd   " + new String(toByteArray));
                    EtlParamsUtils.sendEvent("ad_event", toByteArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
