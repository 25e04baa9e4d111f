/*
 * Collects the url, method, headers, body and listener on the caller's thread. start then posts
 * execute to the shared background handler, which sends the request through HttpURLConnection and
 * stores the status code and message in volatile fields before calling the listener. Everything
 * must be set before start, because execute reads those fields later on the background thread.
 */
package net.vallara.internal.base.http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.vallara.ads.base.AcbError;
import net.vallara.etl.AcbExecutors;

/**
 * One HTTP request of the ad core. start() sends it on the background handler and tells the
 * listener there: finished for any HTTP reply (read getResponseCode), failed when no reply came.
 */
public class HttpRequest {

    /** Code of a request that got no HTTP reply. */
    public static final int NO_RESPONSE = -1;

    public interface ResponseListener {
        void onConnectionFinished(HttpRequest request);

        void onConnectionFailed(HttpRequest request, AcbError error);
    }

    /**
     * Applied to connect and read separately, so a single request can take longer than 30 seconds
     * in total.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String url;
    private final HttpMethod method;
    /**
     * Insertion order is kept, and adding a name again replaces its value in place.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private byte[] body;
    private ResponseListener listener;
    /**
     * Stays -1 until a status line is read; it is volatile because the background thread writes
     * it.
     */
    private volatile int responseCode = NO_RESPONSE;
    private volatile String responseMessage = "";

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body) {
        this.body = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    /**
     * Each call posts a new send, so calling start twice sends the request twice.
     */
    public void start() {
        AcbExecutors.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body set on a GET request is never written.
            if (body != null && method == HttpMethod.POST) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any status, 404 or 500 included, counts as a reply and ends in onConnectionFinished.
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage() == null ? "" : connection.getResponseMessage();
        } catch (Exception e) {
            if (listener != null) {
                listener.onConnectionFailed(this, AcbError.create(NO_RESPONSE, String.valueOf(e)));
            }
            // Returning here skips onConnectionFinished, and the finally block still disconnects.
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (listener != null) {
            listener.onConnectionFinished(this);
        }
    }

    @Override
    public String toString() {
        // Shows -1 as the code before a reply arrives.
        return method + " " + url + " -> " + responseCode;
    }
}
