/*
 * Builds a strategy request from the package, the device and the stored strategy list, and posts
 * it asynchronously. Whatever the outcome, it then reads the stored content back from the provider
 * and posts it to the callback on the main thread. All storage goes through ContentResolver.call
 * on one Uri, so reads and writes reach the provider rather than local fields.
 */
package com.telnevex.framework.abtest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telnevex.framework.IrgFrameworkManager;
import com.telnevex.framework.abtest.bean.MetaBean;
import com.telnevex.framework.abtest.bean.PostRequestBean;
import com.telnevex.framework.abtest.bean.ResponseEventBean;
import com.telnevex.framework.abtest.utils.GsonUtils;
import com.telnevex.framework.events.IrgUniqueUserID;

import org.zenlatec.device.DeviceInfo;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the A/B server for the app's strategies, sending the ones already held, stores the reply
 * through ABTestProvider and hands the stored strategies to the callback. When the server cannot
 * be reached the strategies stored earlier are handed on.
 */
public class ABTestHelper {
    private static final String TAG = "ABTestHelper";
    /** Manifest meta-data naming the A/B server. */
    public static final String SERVER_URL_META_DATA = "abtest_server_url";

    public interface SuccessCallBack {
        void getMessage(String content);
    }

    public static void initABTest(Context context, String channel, final SuccessCallBack callBack) {
        final Context appContext = context.getApplicationContext();
        final Uri uri = ProcessManager.createDataContentUri(appContext);
        String url = IrgFrameworkManager.getMetaData(appContext, SERVER_URL_META_DATA, "http://127.0.0.1:18080/abtest") + "/strategy";

        HttpConnection connection = new HttpConnection(url, HttpConnection.Method.POST);
        // The stored message is read on the calling thread before the request starts.
        connection.setRequestBody(GsonUtils.toJson(buildRequest(appContext, channel, readMessage(appContext, uri))));
        connection.setConnectionFinishedListener(new HttpConnection.ConnectionListener() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads and closes the body, so the body is read only once here.
                    String body = response.body().string();
                    // Saved only for a 2xx status whose body parses as a ResponseEventBean; empty
                    // or malformed JSON gives null from fromJson and is not saved.
                    if (response.isSuccessful() && GsonUtils.fromJson(body, ResponseEventBean.class) != null) {
                        appContext.getContentResolver().call(uri, ABTestProvider.METHOD_SAVE_DATA, body, null);
                    } else {
                        Log.e(TAG, "strategy request failed: " + response.code());
                    }
                } catch (IOException e) {
                    Log.e(TAG, "strategy request failed", e);
                }
                // Runs after a save, a bad status and a read error alike, so the callback is
                // reached whichever way the response went; after a save it gets the new content.
                deliver(appContext, uri, callBack);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "strategy request failed", e);
                deliver(appContext, uri, callBack);
            }
        });
        connection.startAsync();
    }

    private static String readMessage(Context context, Uri uri) {
        Bundle bundle = context.getContentResolver().call(uri, ABTestProvider.METHOD_GET_MSG, null, null);
        // A null bundle or a missing key gives an empty string.
        return bundle == null ? "" : bundle.getString(ABTestProvider.KEY_TOPIC_CONTENT, "");
    }

    private static void deliver(Context context, Uri uri, final SuccessCallBack callBack) {
        final String content = readMessage(context, uri);
        // The callback always runs on the main thread, whichever thread the HTTP result came on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.getMessage(content);
            }
        });
    }

    private static PostRequestBean buildRequest(Context context, String channel, String storedMessage) {
        PostRequestBean.AppBean app = new PostRequestBean.AppBean();
        app.setBundle(context.getPackageName());
        app.setChannel(channel);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            app.setVersion(info.versionName);
            app.setVersion_code(info.versionCode);
        } catch (Exception e) {
            Log.e(TAG, "no package info", e);
        }
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        PostRequestBean.DeviceBean device = new PostRequestBean.DeviceBean();
        device.setOs("android");
        device.setUa(deviceInfo.getUserAgent());
        device.setMake(deviceInfo.getBrand());
        device.setModel(deviceInfo.getModel());
        device.setOsv(deviceInfo.getOsVersion());
        device.setSdkversion(deviceInfo.getSdkVersion());
        device.setOaid(IrgUniqueUserID.getInstance().getOAID());

        PostRequestBean request = new PostRequestBean();
        request.setTs(System.currentTimeMillis());
        // A fresh random bid id for each request.
        request.setBid(UUID.randomUUID().toString());
        request.setApp(app);
        request.setDevice(device);
        // The strategies held so far, without their content.
        MetaBean held = GsonUtils.fromJson(storedMessage, MetaBean.class);
        // Null when nothing is stored or the stored text does not parse, which leaves
        // func_strategy unset.
        if (held != null) {
            request.setFunc_strategy(held.getFunc_strategy());
        }
        return request;
    }
}
