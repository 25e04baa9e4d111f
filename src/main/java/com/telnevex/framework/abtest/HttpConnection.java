/*
 * Wraps one OkHttp request. The constructor prepares a client builder and a request builder that
 * already carries the DeviceInfo user agent; the setters then adjust headers, timeouts and body.
 * startAsync builds both and enqueues the call, forwarding the result to the registered listener.
 * All configuration must happen before startAsync, because the client and request are built there.
 */
package com.telnevex.framework.abtest;

import org.zenlatec.device.DeviceInfo;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpConnection {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public enum Method {
        POST, GET
    }

    /**
     * Package-private, so only code in this package can name and implement it; OkHttp runs both
     * callbacks on its own dispatcher threads, not the caller's.
     */
    interface ConnectionListener {
        /**
         * 当接口一切正常时的回调
         *
         * @param response 响应对象
         * @see okhttp3.Callback#onResponse(Call, Response)
         */
        void onResponse(@NotNull Call call, Response response);

        /**
         * 当接口出现异常时的回调
         *
         * @param e 异常对象
         * @see okhttp3.Callback#onFailure(Call, IOException)
         */
        void onFailure(Call call, IOException e);
    }

    private ConnectionListener listener;

    private OkHttpClient.Builder clientBuilder;
    private Request.Builder requestBuilder;


    /**
     * 根据请求方式创建请求
     *
     * @param url     请求的url
     * @param methods 请求方式
     */
    private Request.Builder buildRequest(String url, Method methods) {
        // 构建请求，并添加请求上相关信息
        Request.Builder builder = new Request.Builder();

        final String userAgent = DeviceInfo.getInstance().getUserAgent();
        // Removing first leaves exactly one User-Agent value on the builder.
        builder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        switch (methods) {
            // No body is set here, and Request.Builder defaults to GET, so a POST only becomes one
            // when setRequestBody calls post.
            case POST:
                break;
            case GET:
            default:
                builder.get();
        }
        return builder.url(url);
    }

    public HttpConnection(String url, Method method) {
        // 配置请求
        clientBuilder = new OkHttpClient.Builder();
        requestBuilder = buildRequest(url, method);
    }

    /**
     * 添加请求头
     *
     * @param key   字段KEY
     * @param value 字段VALUE
     */
    public void addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
    }

    /**
     * 配置HTTP连接时的超时时间
     *
     * @param millis 超时时间
     */
    public void setConnectTimeout(long millis) {
        clientBuilder.connectTimeout(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * 设置请求过程结束时的回调函数
     *
     * @param listener 回调对象
     */
    public void setConnectionFinishedListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * 配置数据获取时的超时时间
     *
     * @param millis 超时时间
     */
    public void setReadTimeout(long millis) {
        clientBuilder.readTimeout(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * 设置请求体内容为JSON
     *
     * @param json 请求体内容
     */
    public void setRequestBody(String json) {
        // Calling post also turns a request created as GET into a POST.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json);
        requestBuilder.post(requestBody);
    }

    public void startAsync() {

        // 生成请求客户端以及请求
        OkHttpClient client = clientBuilder.build();
        // A new client is built on every call, so each startAsync sends a separate request.
        okhttp3.Request request = requestBuilder.build();

        Call call = client.newCall(request);
        // 异步执行网络请求
        call.enqueue(new Callback() {

            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // listener is read only when a callback fires; if none was set, this throws
                // NullPointerException on OkHttp's thread.
                listener.onFailure(call, e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                listener.onResponse(call, response);
            }
        });

    }
}
