/*
 * Callers set the method, headers, timeouts, listeners and an optional download file, then call
 * startSync or startAsync once. Both go through run(), which opens the connection, sends the body,
 * records the response code and headers, and streams the body through readBody, which hands each
 * chunk to notifyData. The volatile status field is shared between the request thread and whoever
 * calls cancel(). The read loop and both callback paths check it, so a cancelled request reports
 * nothing. An HTTP error status still counts as finished, so listeners must check isSucceeded.
 */
package com.welvanor.common.connection;

import android.os.Handler;
import android.os.Looper;

import com.telnevex.commons.utils.IrgError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP request. startSync runs it on the calling thread; startAsync runs it in the background
 * and calls the listeners back on the thread that started it (the main thread when that thread
 * has no Looper). The body is kept in memory, or written to the download file when one is set.
 */
public class IRGHttpConnection {
    public enum IRGConnectionStatus {
        Init, Running, Finished, Failed, Canceled
    }

    public interface OnDataReceivedListener {
        void onDataReceived(IRGHttpConnection connection, byte[] data, long received, long total);
    }

    public interface OnConnectionFinishedListener {
        void onConnectionFinished(IRGHttpConnection connection);

        void onConnectionFailed(IRGHttpConnection connection, IrgError error);
    }

    /**
     * One cached pool serves every instance's startAsync and creates threads as requests need
     * them.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    /**
     * Subclasses fill in the method, body and content type; a non-null requestBody turns on output
     * in run().
     */
    protected String method = "GET";
    protected byte[] requestBody;
    protected String contentType;
    private Map<String, String> headers;
    /**
     * Timeouts are in milliseconds, 30 s by default, and are applied to each new HttpURLConnection
     * before it connects.
     */
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private File downloadFile;
    private OnDataReceivedListener dataReceivedListener;
    private OnConnectionFinishedListener finishedListener;
    /**
     * Volatile because cancel() writes it from another thread while run() reads it in the read
     * loop and before callbacks.
     */
    private volatile IRGConnectionStatus status = IRGConnectionStatus.Init;
    /**
     * Kept in a field so cancel() can disconnect a request that is still in flight.
     */
    private volatile HttpURLConnection connection;
    private int responseCode;
    /**
     * With the case-insensitive order, "content-length" and "Content-Length" find the same entry,
     * and only the first value of a header is kept.
     */
    private final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private byte[] body;

    public IRGHttpConnection(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setDataReceivedListener(OnDataReceivedListener listener) {
        this.dataReceivedListener = listener;
    }

    public void setConnectionFinishedListener(OnConnectionFinishedListener listener) {
        this.finishedListener = listener;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public IRGHttpConnection setConnectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    public IRGHttpConnection setReadTimeout(int millis) {
        this.readTimeout = millis;
        return this;
    }

    public void setDownloadFile(File file) {
        this.downloadFile = file;
    }

    public IRGConnectionStatus getStatus() {
        return status;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** A 2xx answer, or 304 (not modified), once the request has finished. */
    public boolean isSucceeded() {
        // For example, 204 gives 204 / 100 = 2 and succeeds, and 304 succeeds, but 404 is Finished
        // and still fails this check.
        return status == IRGConnectionStatus.Finished
                && (responseCode / 100 == 2 || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED);
    }

    /** Response headers by name, whatever their case. */
    public Map<String, String> getFlatHeaderFields() {
        return responseHeaders;
    }

    public String getBodyString() {
        // Always decoded as UTF-8, whatever charset the response declares.
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /** The response body as a JSON object, or null when it is not one. */
    public JSONObject getBodyJSON() {
        try {
            // An error response body is parsed too, because readBody also stores the error stream.
            return body == null ? null : new JSONObject(getBodyString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void cancel() {
        // Status is set before disconnecting, so the loop and callbacks already see Canceled when
        // the broken read throws.
        status = IRGConnectionStatus.Canceled;
        // A local copy is used because run() may replace the field concurrently.
        HttpURLConnection running = connection;
        if (running != null) {
            running.disconnect();
        }
    }

    public void startSync() {
        // A null handler makes data callbacks run inline on this thread.
        IrgError error = run(null);
        if (status == IRGConnectionStatus.Canceled) {
            return;
        }
        if (error == null) {
            if (finishedListener != null) {
                finishedListener.onConnectionFinished(this);
            }
        } else if (finishedListener != null) {
            finishedListener.onConnectionFailed(this, error);
        }
    }

    public void startAsync() {
        Looper looper = Looper.myLooper();
        // Callbacks go to the starting thread's Looper; a thread without one gets the main Looper
        // instead.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        // Set before queueing, so getStatus reports Running as soon as startAsync returns.
        status = IRGConnectionStatus.Running;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final IrgError error = IRGHttpConnection.this.run(handler);
                // The worker posts each data chunk before this post, and the handler runs posts in
                // order, so the finish callback comes after every chunk.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the callback thread, so a cancel made after the request ended
                        // but before this runs also silences it.
                        if (status == IRGConnectionStatus.Canceled || finishedListener == null) {
                            return;
                        }
                        if (error == null) {
                            finishedListener.onConnectionFinished(IRGHttpConnection.this);
                        } else {
                            finishedListener.onConnectionFailed(IRGHttpConnection.this, error);
                        }
                    }
                });
            }
        });
    }

    /** Runs the request; null on an answer from the server, else the error. */
    private IrgError run(Handler handler) {
        status = IRGConnectionStatus.Running;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body is written before getResponseCode, which is what sends the request and
            // waits for the answer.
            if (requestBody != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(requestBody);
                }
            }
            // An HTTP error status does not throw here, so 4xx and 5xx answers go on to have their
            // headers and body read.
            responseCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line appears under a null key and is skipped.
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    responseHeaders.put(field.getKey(), field.getValue().get(0));
                }
            }
            readBody(connection, handler);
            if (status == IRGConnectionStatus.Canceled) {
                return new IrgError(-1, "canceled");
            }
            status = IRGConnectionStatus.Finished;
            return null;
        } catch (IOException e) {
            if (status != IRGConnectionStatus.Canceled) {
                status = IRGConnectionStatus.Failed;
            }
            return new IrgError(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void readBody(HttpURLConnection connection, Handler handler) throws IOException {
        // For codes of 400 and up, the error stream is read instead of the input stream; it can be
        // null, leaving body unset.
        InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return;
        }
        // Only a successful answer goes to the download file.
        boolean toFile = downloadFile != null && responseCode / 100 == 2;
        // -1 when the server sends no length, and listeners then get total = -1.
        final long total = connection.getContentLength();
        long received = 0;
        try (InputStream input = in;
             OutputStream out = toFile ? new FileOutputStream(downloadFile) : new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0 && status != IRGConnectionStatus.Canceled) {
                out.write(buffer, 0, n);
                received += n;
                // The chunk is copied because the buffer is reused before a posted callback runs.
                // received is cumulative: reads of 8192, 8192 and 3616 bytes report 8192, 16384
                // and 20000.
                notifyData(handler, java.util.Arrays.copyOf(buffer, n), received, total);
            }
            // A file download leaves body unset, so getBodyString and getBodyJSON return null for
            // it.
            if (!toFile) {
                body = ((ByteArrayOutputStream) out).toByteArray();
            }
        }
    }

    private void notifyData(Handler handler, final byte[] data, final long received, final long total) {
        // The listener is read once, so a later setDataReceivedListener does not change a callback
        // that is already posted.
        final OnDataReceivedListener listener = dataReceivedListener;
        if (listener == null) {
            return;
        }
        if (handler == null) {
            listener.onDataReceived(this, data, received, total);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataReceived(IRGHttpConnection.this, data, received, total);
            }
        });
    }
}
