package net.vallara.etl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ad.adcaffe.adview.utils.AdUtils;

import org.json.JSONObject;

import net.vallara.AcbSdk;
import net.vallara.ads.base.AcbAd;
import net.vallara.ads.base.AcbError;
import net.vallara.ads.base.AcbAdRequest;
import net.vallara.ads.base.AdProviderHelper;
import net.vallara.ads.base.analytics.AdChanceRecord;
import net.vallara.ads.base.config.RemoteConfigManager;
import net.vallara.client.DeviceIds;
import net.vallara.internal.common.etl.EtlProto.DeviceInfo;
import net.vallara.internal.common.etl.EtlProto.FetchEvent;
import net.vallara.internal.common.etl.EtlProto.FetchRequest;
import net.vallara.internal.common.etl.EtlProto.RequestSummaryItem;
import net.vallara.fetch.report.FetchInfo;
import net.vallara.fetch.report.FetchReporter;
import net.vallara.internal.base.http.HttpMethod;
import net.vallara.internal.base.http.HttpRequest;
import net.vallara.common.framework.storage.AcbCounterStore;
import net.vallara.loader.AcbPlacementEntry;
import net.vallara.ads.base.analytics.AcbAnalytics;
import net.vallara.nativeads.wrapper.NetworkStates;
import net.vallara.lib.core.attribution.Attribution;
import net.vallara.lib.core.attribution.AttributionManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EtlParamsUtils {
    public static String sdkVersion = "1.0";
    public static final String DEFAULT_EVENT_URL = "https://events.example/api/v1/event?";
    private static final String BACKUP_EVENT_URL = "http://203.0.113.10:8012/api/v1/event?";

    public static String logTag = "AcbAd.ETLParamsUtils";
    private static String simOperator;

    public static String getConstrainPrefix(AcbAdRequest request ) {
        try {
            String requestId = (String)request.getExtras().get("id_constrain");
            return requestId.split("_")[0].toUpperCase(Locale.ENGLISH);
        } catch (Exception e) {
            return "";
        }
    }

    /** The vendor's config of a request, as JSON. */
    public static String formatVendorConfig(AcbAdRequest request) {
        return new JSONObject(request.getConfigMap()).toString();
    }

    public static void uploadAdEvents(String placement, int index, String requester, List<AcbAd> results, int requestCount, NetworkStates.NetworkState networkState) {
        FetchInfo fetchInfo = FetchInfo.create(results.size(), requester, index, requestCount, networkState);
        FetchReporter.reportFetch(placement, results, fetchInfo);
    }

    public static void logAdClick(final String eventValue, final String placement, final String extraInfo, final long adClickStart, final AcbAdRequest request, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    long adClickEnd = System.currentTimeMillis();
                    FetchRequest.Builder adBuilder = buildAdEvent(request, requestCount, placement, extraInfo);
                    // 点击事件时，带上准确的delay时间
                    adBuilder.setClickDelay(adClickEnd - adClickStart);
                    String adId = request.getVendorName().startsWith("TOUTIAOMD") ? request.getPlacementAdId() : request.getAdUnitId();
                    adBuilder.setAdId(adId);

                    Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                    FetchEvent.Builder builder = buildBaseEvent(eventValue, adBuilder, "ad_click", attribution);
                    byte[] data = builder.build().toByteArray();
                    AcbLog.debug(logTag, "logAdClick   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logCustomizedAdImpression(final String extraInfo, final String placement, final String adId, final String constrainPrefix) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FetchRequest.Builder adBuilder = FetchRequest.newBuilder().setPlacement(adId).setType("customizedad").setAdId(adId).setConstrainPrefix(constrainPrefix);
                    if (placement != null) {
                        adBuilder.setExtra(placement);
                    }
                    if (extraInfo != null) {
                        adBuilder.setExtraInfo(extraInfo);
                    }
                    FetchEvent.Builder builder = buildBaseEvent(null, adBuilder, "ad_impression", null);
                    byte[] data = builder.build().toByteArray();
                    AcbLog.debug(logTag, "logCustomizedAdImpression   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logAdImpression(final String eventValue, final String extraInfo, final String placement, final AcbAdRequest request, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FetchRequest.Builder adBuilder = buildAdEvent(request, requestCount, placement, extraInfo);
                    String adId = request.getVendorName().startsWith("TOUTIAOMD") ? request.getPlacementAdId() : request.getAdUnitId();
                    adBuilder.setAdId(adId);

                    Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                    FetchEvent.Builder builder = buildBaseEvent(eventValue, adBuilder, "ad_impression", attribution);

                    byte[] data = builder.build().toByteArray();
                    AcbLog.debug(logTag, "logAdImpression   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logAdDownloadEnd(final String eventValue, final String placement, final AcbAdRequest request, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                FetchRequest.Builder adBuilder = buildAdEvent(request, requestCount, placement, null);

                Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                FetchEvent.Builder builder = buildBaseEvent(eventValue, adBuilder, "ad_download_end", attribution);
                byte[] data = builder.build().toByteArray();
                AcbLog.debug(logTag, "logAdDownloadEnd   " + new String(data));
                EtlParamsUtils.postEventData("ad_event", data);
            }
        });
    }

    public static void postEventData(String type, byte[] data) {
        HttpRequest request = new HttpRequest(getEventUrl() + "type=" + type + "&gdpr=" + (AcbSdk.getAppContext().isGdprEnabled() ? "0" : "1"), HttpMethod.POST);
        request.setBody(data);
        request.setResponseListener(new HttpRequest.ResponseListener() {
            @Override
            public void onConnectionFinished(HttpRequest request) {
            }

            @Override
            public void onConnectionFailed(HttpRequest request, AcbError acbError) {
                AcbLog.debug(logTag, "onConnectionFailed   " + request + "  AcbError  " + acbError);
            }
        });
        request.start();
    }

    public static void logAdChance(final AdChanceRecord adChanceRecord, final long timestamp) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adChanceRecord == null || adChanceRecord.key == null) {
                        return;
                    }
                    FetchRequest.Builder adBuilder = FetchRequest.newBuilder().setExtra(adChanceRecord.key).setType(adChanceRecord.type).setType(adChanceRecord.source).setExtraInfo(AdsContext.getSessionId());
                    if (timestamp > 0) {
                        adBuilder.setTimestamp(timestamp);
                    }

                    FetchEvent.Builder builder = buildBaseEvent(null, adBuilder, "ad_chance", null);
                    byte[] data = builder.build().toByteArray();
                    AcbLog.debug(logTag, "logAdChance   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    public static void fillPhoneInfo(DeviceInfo.Builder builder) {
        try {
            TelephonyManager tm = (TelephonyManager) AdsContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = DeviceIds.getInstance().getImei();
            builder.setImei(imei == null ? "" : imei);
            AcbLog.debug(logTag, "imei  " + imei);
            String iccid = tm.getSimSerialNumber();
            builder.setIccid(iccid == null ? "" : iccid);
            AcbLog.debug(logTag, "iccid  " + iccid);
            String imsi = tm.getSubscriberId();
            builder.setSubscriberId(imsi == null ? "" : imsi);
            AcbLog.debug(logTag, "imsi  " + imsi);
            String phoneNum = tm.getLine1Number();
            builder.setPhoneNumber(phoneNum == null ? "" : phoneNum);
            AcbLog.debug(logTag, "phone  " + phoneNum);
        } catch (Throwable ignored) {
        }
    }

    public static void logRequestSummary(final AcbPlacementEntry adPlacement, final String extraInfo, final ArrayList<RequestSummaryItem> summaryItem, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (summaryItem == null || summaryItem.isEmpty()) {
                        return;
                    }
                    AcbLog.debug(logTag, "request_summary   adPlacement: " + adPlacement.getName());
                    FetchRequest.Builder requestBuilder = FetchRequest.newBuilder()
                            .setAppId(adPlacement.getAppId())
                            .setPlacement(adPlacement.getName())
                            .setIndex("" + requestCount)
                            .setSummaryItems(summaryItem);

                    Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                    FetchEvent.Builder eventBuilder = buildBaseEvent(extraInfo, requestBuilder, "request_summary", attribution);
                    AcbLog.info("golden AcbAdsVersion: " + RemoteConfigManager.getAcbAdsValue());
                    eventBuilder.setAcbAdsVersion(RemoteConfigManager.getAcbAdsValue());
                    if (adPlacement.getType() == 0) {
                        eventBuilder
                                .setAppVersionName(AppVersionInfo.getVersionName())
                                .setPackageName(AdsContext.getContext().getPackageName())
                                .setAppVersion(AcbAnalytics.getAppVersion())
                                .setAppChannel(AcbAnalytics.getAppChannel())
                                .setNetworkType("" + AdUtils.getNetworkType(AdsContext.getContext()));
                        String clientKey = AcbAnalytics.getAppId();
                        if (!TextUtils.isEmpty(clientKey)) {
                            eventBuilder.setClientKey(clientKey);
                        }
                    }
                    if (AcbSdk.getAppContext().isGdprEnabled()) {
                        EtlUidUtil.UidInfo uidInfo = EtlUidUtil.getUidInfo();
                        eventBuilder.setUidValue(uidInfo.value).setUidSource(uidInfo.source);
                    }
                    byte[] data = eventBuilder.build().toByteArray();
                    AcbLog.debug(logTag, "logRequest   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception ex) {
                    AcbLog.error(logTag, "log request exception: " + ex.getLocalizedMessage());
                }
            }
        });
    }

    private static FetchEvent.Builder buildBaseEvent(String eventValue, FetchRequest.Builder adBuilder, String
            eventName, Attribution attribution) {
        long timestamp = System.currentTimeMillis();
        FetchEvent.Builder builder = FetchEvent.newBuilder().setEventName(eventName).setTimestamp(timestamp)
                .setTimezoneOffset(TimeZone.getDefault().getRawOffset()).setRequest(adBuilder)
                .setAppVersionCode(AppVersionInfo.getVersionCode()).setAppVersionName(AppVersionInfo.getVersionName())
                .setPackageName(AdsContext.getContext().getPackageName())
                .setAppVersion(AcbAnalytics.getAppVersion())
                .setAppChannel(AcbAnalytics.getAppChannel())
                .setNetworkType("" + AdUtils.getNetworkType(AdsContext.getContext()))
                .setSdkVersion(sdkVersion).setChannel(getChannel()).setCountry(Locale.getDefault().getCountry())
                .setBrand(Build.BRAND).setModel(Build.MODEL).setOsVersion(Build.VERSION.RELEASE).setOs("Android")
                .setDeviceId(getClientKey()).setImei(DeviceIds.getInstance().getImei())
                .setCustomerId(DeviceIds.getInstance().getCustomerUserId())
                .setImsi(DeviceIds.getInstance().getImsi())
                .setMacAddress(DeviceIds.getInstance().getMacAddress());

        if (eventValue != null) {
            builder.setEventValue(eventValue);
        }
        if (attribution != null) {
            builder.setMediaSource(attribution.getMediaSource()).setCampaignId(attribution.getCampaignId())
                    .setAdsetId(attribution.getAdsetId()).setAdId(attribution.getAdId())
                    .setAttrChannel(attribution.getChannel()).setActTs("" + attribution.getActTs());
        }
        String clientKey = AcbAnalytics.getAppId();
        if (!TextUtils.isEmpty(clientKey)) {
            builder.setClientKey(clientKey);
        }
        if (AcbSdk.getAppContext().isGdprEnabled()) {
            EtlUidUtil.UidInfo uidInfo = EtlUidUtil.getUidInfo();
            builder.setUidValue(uidInfo.value).setUidSource(uidInfo.source);
        }
        return builder;
    }

    private static FetchRequest.Builder buildAdEvent(AcbAdRequest request, int requestCount, String placement, String extraInfo) {
        FetchRequest.Builder adBuilder = FetchRequest.newBuilder()
                .setPlacement(request.getPlacementName())
                .setType(AdProviderHelper.parseProvider(request.getVendorName()).second)
                .setIndex("" + requestCount)
                .setAdId(request.getAdUnitId())
                .setExtra(request.getExtraInfo())
                .setAppId(request.getAppId()).setConstrainPrefix(getConstrainPrefix(request));

        if (placement != null) {
            adBuilder.setExtra(placement);
        }
        if (extraInfo != null) {
            adBuilder.setExtraInfo(extraInfo);
        }
        return adBuilder;
    }

    public static void logAdReward(final String eventValue, final String placement, final String extraInfo, final long startReward, final AcbAdRequest request, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    long adRewardEnd = System.currentTimeMillis();
                    FetchRequest.Builder adBuilder = buildAdEvent(request, requestCount, placement, extraInfo);
                    adBuilder.setRewardDelay(adRewardEnd - startReward);
                    String adId = request.getVendorName().startsWith("TOUTIAOMD") ? request.getPlacementAdId() : request.getAdUnitId();
                    adBuilder.setAdId(adId);

                    FetchEvent.Builder builder = buildBaseEvent(eventValue, adBuilder, "ad_reward", null);

                    byte[] data = builder.build().toByteArray();
                    AcbLog.debug(logTag, "logAdReward   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logAdImpressionCallback(final String eventValue, final String extraInfo, final String placement, final AcbAdRequest request, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    FetchRequest.Builder adBuilder = buildAdEvent(request, requestCount, placement, extraInfo);
                    String adId = request.getVendorName().startsWith("TOUTIAOMD") ? request.getPlacementAdId() : request.getAdUnitId();
                    adBuilder.setAdId(adId);

                    Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                    FetchEvent.Builder builder = buildBaseEvent(eventValue, adBuilder, "ad_impression_callback", attribution);

                    byte[] data = builder.build().toByteArray();
                    AcbLog.debug(logTag, "logAdImpressionCallback   " + new String(data));
                    EtlParamsUtils.postEventData("ad_event", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void logAdDownloadStart(final String eventValue, final String placement, final AcbAdRequest request, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                FetchRequest.Builder adBuilder = buildAdEvent(request, requestCount, placement, null);

                Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                FetchEvent.Builder builder = buildBaseEvent(eventValue, adBuilder, "ad_download_start", attribution);
                byte[] data = builder.build().toByteArray();
                AcbLog.debug(logTag, "logAdDownloadStart   " + new String(data));
                EtlParamsUtils.postEventData("ad_event", data);
            }
        });
    }

    public static void logAdInstalled(final String eventValue, final String placement, final AcbAdRequest request, final int requestCount) {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                FetchRequest.Builder adBuilder = buildAdEvent(request, requestCount, placement, null);

                Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                FetchEvent.Builder builder = buildBaseEvent(eventValue, adBuilder, "ad_install", attribution);
                byte[] data = builder.build().toByteArray();
                AcbLog.debug(logTag, "logAdInstalled   " + new String(data));
                EtlParamsUtils.postEventData("ad_event", data);
            }
        });
    }

    private static String getUserId() {
        return DeviceIds.getInstance().getDeviceId();
    }

    private static String getClientKey() {
        return DeviceIds.getInstance().getDeviceId();
    }

    @SuppressLint("MissingPermission")
    private static String getSimOperator() {
        if (!TextUtils.isEmpty(simOperator)) {
            return simOperator;
        }
        try {
            TelephonyManager tm = (TelephonyManager) AdsContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
        } catch (Throwable ignored) {
        }
        return simOperator == null ? "" : simOperator;
    }

    private static String getCpuPlatform() {
        String cpuPlatform = "";
        try {
            //运行Class.forName，导致其初始化静态变量
            Class<?> clazz = Class.forName("android.os.SystemProperties");

            Method method = clazz.getMethod("get", new Class[]{String.class});
            //反射调用get方法，传递
            cpuPlatform = (String) method.invoke(clazz, new Object[]{"ro.board.platform"});
        } catch (Throwable ignored) {
        }

        AcbLog.debug(logTag, "getCpuInfo  " + cpuPlatform);
        return cpuPlatform == null ? "" : cpuPlatform;
    }

    @SuppressLint("MissingPermission")
    private static String getChannel() {
        return DeviceIds.getInstance().getChannel();
    }

    private static String getScreenSize() {
        WindowManager wm = (WindowManager) AdsContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        final String screenSize = height + "x" + width;
        AcbLog.debug(logTag, "getScreen  " + screenSize);
        return screenSize;

    }


    private static String getEventUrl() {
        return ServiceUrlResolver.resolve(AcbSdk.getAppContext().getConfigJson(), DEFAULT_EVENT_URL, new String[]{"service_urls", "etl"});
    }

    private static String getMemInfo() {
        String memInfo = "";
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String[] strings = reader.readLine().replace(" ", "").split(":");
            AcbLog.debug(logTag, "---" + strings[1]);
            memInfo = strings[1];
            reader.close();
        } catch (Throwable ignored) {
        }
        return memInfo != null ? memInfo : "";
    }

    public static void reportDeviceInfo() {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Device info is reported at most once per day
                int lastDay = AcbCounterStore.getInstance().getInt("DAY_OF_YEAR", -1);
                int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                if (day == lastDay) {
                    return;
                }

                String packageName = "";
                String versionName = "";
                try {
                    packageName = AdsContext.getContext().getPackageName();
                    PackageInfo packageInfo = AdsContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
                    versionName = packageInfo.versionName;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                Attribution attribution = AttributionManager.getInstance().getCachedAttribution();
                AcbCounterStore.getInstance().putInt("DAY_OF_YEAR", day);
                DeviceInfo.Builder builder = DeviceInfo.newBuilder();

                builder.setCpuPlatform(getCpuPlatform());
                builder.setSimOperator(getSimOperator());
                builder.setMemInfo(getMemInfo());
                builder.setScreenSize(getScreenSize());
                builder.setCustomerId(DeviceIds.getInstance().getCustomerUserId());
                builder.setOs("Android");
                builder.setOsVersion(Build.VERSION.RELEASE);
                builder.setOsApiLevel(String.valueOf(Build.VERSION.SDK_INT));
                builder.setCountry(Locale.getDefault().getCountry());
                builder.setLanguage(Locale.getDefault().getLanguage());
                builder.setBrand(Build.BRAND);
                builder.setModel(Build.MODEL);
                builder.setAppChannel(AcbAnalytics.getAppChannel());
                builder.setUserId(getUserId());
                builder.setPackageName(packageName);
                builder.setAppVersionName(versionName);
                builder.setAppVersion(AcbAnalytics.getAppVersion());
                builder.setNetworkType("" + AdUtils.getNetworkType(AdsContext.getContext()));
                builder.setMacAddress(DeviceIds.getInstance().getMacAddress());
                builder.setDeviceImei(DeviceIds.getInstance().getImei());
                builder.setAttrChannel(AttributionManager.getInstance().getCachedAttribution().getChannel());
                builder.setDeviceImsi(DeviceIds.getInstance().getImsi());
                builder.setTimestamp(System.currentTimeMillis());

                builder.setMediaSource(attribution.getMediaSource());
                builder.setCampaignId(attribution.getCampaignId());
                builder.setAdsetId(attribution.getAdsetId());
                builder.setAdId(attribution.getAdId());
                builder.setActTs("" + attribution.getActTs());
                if (AcbSdk.getAppContext().isGdprEnabled()) {
                    builder.setGoogleAdId(EtlUidUtil.getGoogleAdId());
                    builder.setProviderId(EtlUidUtil.getProviderId());
                    builder.setFingerprint(Build.FINGERPRINT);
                    fillPhoneInfo(builder);
                    builder.setAndroidId(EtlUidUtil.getAndroidId());
                    builder.setBssid(SessionInfo.getBssid());
                    builder.setSsid(SessionInfo.getSsid());
                    builder.setCarrier(SessionInfo.getCarrier());
                }

                byte[] data = builder.build().toByteArray();
                AcbLog.debug(logTag, "logDeviceInfo   " + new String(data));
                EtlParamsUtils.postEventData("device_info", data);
            }
        });
    }
}
