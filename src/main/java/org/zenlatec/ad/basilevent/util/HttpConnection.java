/*
 * Holds the settings of one request; execute queues run on a single static worker thread shared by
 * every instance, so requests go out one at a time in submission order. run opens the connection,
 * applies timeouts and headers, writes the body if set, and stores the response text before
 * calling the listener, so getBodyJson already has it inside either callback.
 */
package org.zenlatec.ad.basilevent.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.zenlatec.ad.basilevent.utils.HttpUtils;

/**
 * One HTTP request run in the background by execute(); the listener hears the outcome on that
 * background thread. A 2xx status is a success, anything else an error.
 */
public class HttpConnection {
    /**
     * One thread for the whole process: a slow request holds back every queued request behind it,
     * up to its connect and read timeouts.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Listener {
        void onSuccess(HttpConnection connection);

        void onError(HttpConnection connection, HttpError error);
    }

    private final String url;
    private final HttpUtils.HttpMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Both timeouts are in milliseconds, 60000 by default, and are applied to the connection in
     * run.
     */
    private int connectTimeout = 60000;
    private int readTimeout = 60000;
    private String body;
    private String responseBody;
    private Listener listener;

    public HttpConnection(String url, HttpUtils.HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The response body as text, once the request has finished. */
    public String getBodyJson() {
        return responseBody;
    }

    public void execute() {
        executor.execute(this::run);
    }

    private void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) HttpUtils.toUrl(url).openConnection();
            connection.setRequestMethod(method.toString());
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Output is enabled only when a body is set, so a null body sends none, while an empty
            // string still sends a zero-length body.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Below 400 the text comes from the input stream, otherwise from the error stream,
            // which may be null; a 304, for example, is read as input but reported as an error.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            responseBody = in == null ? "" : read(in);
            // Without a listener the response is still read and stored; the finally block still
            // disconnects.
            if (listener == null) {
                return;
            }
            if (code >= 200 && code < 300) {
                listener.onSuccess(this);
            } else {
                listener.onError(this, new HttpError(code, connection.getResponseMessage()));
            }
        } catch (Exception e) {
            // Failures before a response, such as a malformed URL or an unreachable host, get code
            // -1 and the exception text; responseBody keeps what it held before.
            if (listener != null) {
                listener.onError(this, new HttpError(-1, e.toString()));
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects every chunk before decoding the bytes as UTF-8 at once, so a multi-byte character
     * split across two 4096-byte reads still decodes correctly; try-with-resources closes the
     * stream.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
