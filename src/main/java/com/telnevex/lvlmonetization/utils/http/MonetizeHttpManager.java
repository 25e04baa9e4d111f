/*
 * Wraps a single OkHttpClient with a 10 s read timeout, held by a lazily loaded holder class,
 * whose interceptor replaces each request's User-Agent with the WebView default. get enqueues the
 * request and passes the result to a MonetizeHttpListener on OkHttp's callback thread. init must
 * set appContext first, because getInstance logs and returns null until then.
 */
package com.telnevex.lvlmonetization.utils.http;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MonetizeHttpManager {
    private static final String TAG = "MonetizeHttpManager";

    /**
     * Set by init; guards getInstance so the client is not handed out before appContext exists.
     */
    private static boolean initialized ;

    private static Context appContext;
    private OkHttpClient client;

    public interface MonetizeHttpListener {
        void onFailure(IOException e);

        void onResponse(Response response);
    }

    /**
     * The holder's static field is created on first access, after the initialized check in
     * getInstance, and the JVM's class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {

        private static final MonetizeHttpManager instance = new MonetizeHttpManager();

        private SingletonHolder() {
        }
    }

    private MonetizeHttpManager() {
        this.client = new OkHttpClient.Builder().readTimeout(10000L, TimeUnit.MILLISECONDS).addInterceptor(new Interceptor() {
            public Response intercept(@NonNull Chain chain) throws IOException {
                Request.Builder newBuilder = chain.request().newBuilder();
                newBuilder.removeHeader("User-Agent");
                String userAgent = "";
                try {
                    // WebSettings can throw, e.g. when no WebView is available; the header is then
                    // sent with an empty value.
                    userAgent = WebSettings.getDefaultUserAgent(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                newBuilder.addHeader("User-Agent", userAgent);
                return chain.proceed(newBuilder.build());
            }
        }).build();
    }

    public static MonetizeHttpManager getInstance() {
        if (!initialized) {
            Log.e(TAG, "MonetizeHttpManager is not Initialized");
            return null;
        }
        return SingletonHolder.instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        initialized = true;
    }

    public void get(String url, final MonetizeHttpListener listener) {
        Request request = new Request.Builder().url(url).build();
        this.client.newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                // The listener runs before the log line, on OkHttp's thread.
                listener.onFailure(e);
                Log.e(TAG, e.getMessage());
            }

            public void onResponse(Call call, Response response) {
                // The listener takes the response and must read or close its body; both listeners
                // in MonetizeManager call body().string(), which closes it.
                listener.onResponse(response);
            }
        });
    }
}
