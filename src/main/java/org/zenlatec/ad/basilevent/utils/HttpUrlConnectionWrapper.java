/*
 * Adapts a java.net HttpURLConnection to the HttpConnection interface, with most methods passing
 * straight through to the wrapped connection. openConnection has to be called first, because it
 * creates the connection that every other method uses. It opens the URL directly or through an
 * HTTP proxy, then sets the request method and 60-second connect and read timeouts, which later
 * setter calls can change. For HTTPS connections, applyTlsSocketFactory and
 * applyDefaultHostnameVerifier install a TLS socket factory and a hostname verifier. Each of these
 * is built on first use and shared by every instance through a static field.
 */
package org.zenlatec.ad.basilevent.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

class HttpUrlConnectionWrapper implements HttpConnection {
    /**
     * Shared by all wrappers and created on first request.
     */
    private static SSLSocketFactory socketFactory;
    private static HostnameVerifier hostnameVerifier;
    private HttpURLConnection connection;

    @Override
    public int getHeaderFieldInt(String name, int Default) {
        return this.connection.getHeaderFieldInt(name, Default);
    }

    @Override
    public long getHeaderFieldDate(String name, long Default) {
        return this.connection.getHeaderFieldDate(name, Default);
    }

    @Override
    public InputStream getErrorStream() {
        return this.connection.getErrorStream();
    }

    @Override
    public String getHeaderField(String name) {
        return this.connection.getHeaderField(name);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        this.connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        this.connection.setIfModifiedSince(newValue);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        this.connection.setRequestProperty(field, newValue);
    }

    @Override
    public void openConnection(String url, HttpUtils.HttpMethod method) {
        // An empty proxy host and port 0 select a direct connection.
        this.openConnection(url, method, "", 0);
    }

    /**
     * A direct connection is used when proxyHost is empty or port is 0 or negative. Otherwise the
     * request goes through an HTTP proxy at proxyHost:port.
     */
    @Override
    public void openConnection(String url, HttpUtils.HttpMethod method, String proxyHost, int port) {
        // Any failure, including a ClassCastException for a URL whose connection is not HTTP, is
        // thrown on as an IllegalStateException.
        try {
            URL starturl = HttpUtils.toUrl(url);
            URLConnection urlConnection;
            if (TextUtils.isEmpty(proxyHost) || port <= 0) {
                urlConnection = starturl.openConnection();
            } else {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
                urlConnection = starturl.openConnection(proxy);
            }

            this.connection = (HttpURLConnection) urlConnection;
            // The enum's string form becomes the method name; a name that HttpURLConnection
            // rejects fails with a ProtocolException and is wrapped as above.
            this.connection.setRequestMethod(method.toString());
            this.connection.setConnectTimeout(60000);
            this.connection.setReadTimeout(60000);
        } catch (Exception e) {
            throw new IllegalStateException("cannot open " + url, e);
        }

    }

    @Override
    public void setDoOutput(boolean newValue) {
        this.connection.setDoOutput(newValue);
    }

    @Override
    public String getRequestProperty(String field) {
        return this.connection.getRequestProperty(field);
    }

    @Override
    public void applyTlsSocketFactory() {
        // Plain HTTP connections are left unchanged.
        if (this.connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) this.connection).setSSLSocketFactory(createSocketFactory());
        }

    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        // Sends the body with a known length, while setChunkedStreamingMode sends it in chunks of
        // unknown total length.
        this.connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setDoInput(boolean newValue) {
        this.connection.setDoInput(newValue);
    }

    @Override
    public void applyDefaultHostnameVerifier() {
        // Plain HTTP connections are left unchanged.
        if (this.connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) this.connection).setHostnameVerifier(createHostnameVerifier());
        }

    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        this.connection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        this.connection.setUseCaches(newValue);
    }

    @Override
    public void disconnect() {
        this.connection.disconnect();
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        this.connection.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        this.connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return this.connection.getHeaderFields();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return this.connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return this.connection.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        // Sends the request and reads the status line if that has not happened yet.
        return this.connection.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return this.connection.getResponseMessage();
    }

    private static SSLSocketFactory createSocketFactory() {
        // Built only once; later calls return the stored factory.
        if (socketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // null trust managers fall back to the platform's certificate validation
                context.init(null, null, new SecureRandom());
                // The factory comes from a context with default key managers, default trust
                // managers and a new SecureRandom.
                socketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                IOException ioException = new IOException("Security exception configuring SSL context");
                ioException.initCause(e);
            }
        }

        return socketFactory;
    }

    private static HostnameVerifier createHostnameVerifier() {
        // Built only once; the wrapper defers each check to the platform's default verifier.
        if (hostnameVerifier == null) {
            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // The default verifier is looked up at each check, so a later change to the
                    // default takes effect here too.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }

        return hostnameVerifier;
    }
}
