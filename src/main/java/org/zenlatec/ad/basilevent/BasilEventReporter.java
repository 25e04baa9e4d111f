/*
 * Builds one JSON event from app, device and locale details plus the caller's meta and roas
 * values, and POSTs it to a collector URL. send first calls buildRequestJson, which fills the one
 * shared request object under the instance lock and turns it into JSON with Gson. send then hands
 * that body to an HttpConnection whose callbacks only log the result. Callers reach the class
 * through getInstance, so every send writes into the same request object.
 */
package org.zenlatec.ad.basilevent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.telnevex.framework.events.IrgUniqueUserID;

import java.util.Calendar;
import java.util.Locale;

import org.zenlatec.AlexApplication;
import org.zenlatec.ad.basilevent.utils.DeviceIdentifiers;
import org.zenlatec.ad.basilevent.util.HttpConnection;
import org.zenlatec.ad.basilevent.util.HttpError;
import org.zenlatec.ad.basilevent.utils.HttpUtils;
import org.zenlatec.device.DeviceInfo;

public class BasilEventReporter {

    private static final String TAG = "Basil";

    private static final String COLLECTOR_URL = "https://collector.example/collector/api/v1/event/custom_info";
    /**
     * Created lazily by getInstance on first use and then kept for the life of the process.
     */
    private static BasilEventReporter instance;

    // 请求数据
    private BasilEventRequest request = new BasilEventRequest();

    private BasilEventReporter() {
    }

    public static BasilEventReporter getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops a thread
        // that waited on the lock from creating a second instance after another thread has already
        // made one.
        if (instance == null) {
            synchronized (BasilEventReporter.class) {
                if (instance == null) {
                    instance = new BasilEventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 构建 json
     */
    @SuppressWarnings("all")
    private synchronized String buildRequestJson(Context context, BasilEventRequest.MetaBean metaBean, String roasName, int roasId) {
        // Synchronized because every call writes into the same request field; without the lock two
        // threads could mix their fields before toJson runs. If the package lookup throws, the
        // event still goes out with "unknown" and 0 as the version.
        String versionName = "unknown";
        int versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each call rewrites all eighteen fields, so nothing from an earlier event survives.
        // ZONE_OFFSET is in milliseconds and excludes daylight saving, so UTC+8 gives 28800000 /
        // 1000 = 28800 seconds.
        request.setEvent_time(System.currentTimeMillis());
        // show 上报时区
        request.setTime_zone(Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000);

        // 固定字段
        request.setEvent_name("custom_event");
        request.setEvent_type(6);

        request.setUuid(DeviceIdentifiers.getStaticUuid(context));
        request.setImei(DeviceIdentifiers.getDeviceId());
        request.setAndroid_id(DeviceIdentifiers.getAndroidIdFromSettings());
        request.setOaid(IrgUniqueUserID.getInstance().getOAID());

        request.setBundle_id(DeviceIdentifiers.getPackageName(context));
        request.setPlatform("android");
        request.setApp_version_name(versionName);
        request.setApp_version_code(versionCode);
        request.setCountry(Locale.getDefault().getCountry());
        request.setNetwork_type(String.valueOf(DeviceInfo.getInstance().getNetworkType()));

        request.setSource("036");

        // 统一 roas
        request.setRoas_name(roasName);
        // roasName and metaBean are stored as given; with default Gson settings a null one is left
        // out of the JSON.
        request.setRoas_id(roasId);

        // 扩展字段
        request.setEvent_meta(metaBean);

        // Gson reads the fields directly, so the JSON keys are BasilEventRequest's snake_case
        // field names, not the getter names.
        String json = new Gson().toJson(request);
        Log.d(TAG, "requestParams json = " + json);
        return json;
    }

    /**
     * The body is built on the calling thread, so this call waits for the lock while another send
     * is building.
     */
    public void send(Context context, BasilEventRequest.MetaBean metaBean, String roasName, int roasId) {

        String requestBody = buildRequestJson(context, metaBean, roasName, roasId);
        Log.i("requestBody", requestBody);

        //设置请求参数
        // The collector address is the app's "basil_collector_url" setting when it has one.
        String collectorUrl = AlexApplication.getInstance().getMetaDataString("basil_collector_url", COLLECTOR_URL);
        // POST with a JSON content type and 10000 ms connect and read timeouts.
        HttpConnection connection = new HttpConnection(collectorUrl, HttpUtils.HttpMethod.POST);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.addHeader("Content-Type", "application/json");
        connection.setBody(requestBody);
        // Both callbacks only log; a failed send is not retried or queued here.
        connection.setListener(new HttpConnection.Listener() {
            @Override
            public void onSuccess(HttpConnection httpConnection) {
                String json = httpConnection.getBodyJson();
                Log.i(TAG, "HttpConnection.getBodyJSON() = " + json);
            }

            @Override
            public void onError(HttpConnection httpConnection, HttpError error) {
                Log.i(TAG, " Error.getCode() = " + error.getCode() + " hsError.getMessage() = " + error.getMessage());
            }
        });
        connection.execute();
    }
}
