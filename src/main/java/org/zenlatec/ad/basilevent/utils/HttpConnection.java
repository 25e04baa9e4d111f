/*
 * Declares the operations of an HTTP connection wrapper, with names and signatures following
 * java.net.HttpURLConnection, plus hooks to apply a TLS socket factory and the default hostname
 * verifier.
 */
package org.zenlatec.ad.basilevent.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * A low-level HTTP connection: open it, configure it, then read the response.
 */
interface HttpConnection {
    void openConnection(String url, HttpUtils.HttpMethod method);

    /**
     * Variant that routes the connection through a proxy at proxyHost and port.
     */
    void openConnection(String url, HttpUtils.HttpMethod method, String proxyHost, int port);

    void setConnectTimeout(int timeoutMillis);

    void setReadTimeout(int timeoutMillis);

    void setIfModifiedSince(long newValue);

    void setRequestProperty(String field, String newValue);

    String getRequestProperty(String field);

    void setDoOutput(boolean newValue);

    void setDoInput(boolean newValue);

    void setUseCaches(boolean newValue);

    void setInstanceFollowRedirects(boolean followRedirects);

    /**
     * Fixed-length and chunked streaming are the two ways to stream a request body; in
     * HttpURLConnection they must be set before connecting.
     */
    void setFixedLengthStreamingMode(int contentLength);

    void setChunkedStreamingMode(int chunkLength);

    void applyTlsSocketFactory();

    void applyDefaultHostnameVerifier();

    void disconnect();

    int getHeaderFieldInt(String name, int Default);

    long getHeaderFieldDate(String name, long Default);

    String getHeaderField(String name);

    Map<String, List<String>> getHeaderFields();

    /**
     * Unlike getInputStream and getOutputStream, getErrorStream declares no IOException.
     */
    InputStream getErrorStream();

    OutputStream getOutputStream() throws IOException;

    InputStream getInputStream() throws IOException;

    int getResponseCode() throws IOException;

    String getResponseMessage() throws IOException;
}
