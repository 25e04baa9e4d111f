/*
 * Holds the settings for one HTTP call, set through chained setters that each return the same
 * object: URL, method, timeouts, retries, caching and redirect flags, user agent, headers and a
 * body. The body can be a stream, a file, a parameter map or a list of form parts. Defaults are
 * GET, redirects and caches on, 60-second timeouts, no retries and a user agent built from the
 * device build fields. Adding a form field, a file part, a part list or a parameter map switches
 * the method to POST. The fields are public, so the sending code reads them directly, and the
 * nested Headers class keeps a list of values per header name.
 */
package org.zenlatec.ad.basilevent.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class HttpRequest {
    public String url;
    public String userAgent;
    public File outputFile;
    public File inputFile;
    public OutputStream outputStream;
    public InputStream inputStream;
    /**
     * Stays 0 unless setMaxRetries is given a positive count.
     */
    public int maxRetries = 0;
    /**
     * Both timeouts are in milliseconds.
     */
    public int connectTimeout = 60000;
    public int readTimeout = 60000;
    public Boolean instanceFollowRedirects;
    public Boolean useCaches;
    public HttpUtils.HttpMethod method;
    public Headers headers;
    public Map<String, String> parameters;
    public HttpUtils.Platform platform;
    public List<FormPart> parts;

    /**
     * Buffer sizes of 8192 bytes, readable only within the package.
     */
    int inputBufferSize = 8 * 1024;
    int outputBufferSize = 8 * 1024;

    public HttpRequest(String url) {
        this.instanceFollowRedirects = true;
        this.useCaches = true;
        this.method = HttpUtils.HttpMethod.GET;
        this.headers = new Headers();
        this.userAgent = this.buildUserAgent();
        this.parameters = new HashMap();
        this.parts = new ArrayList();
        this.platform = HttpUtils.Platform.ANDROID;
        this.url = url;
    }

    private final String buildUserAgent() {
        // Gives "IRGHttpURLConnection (" then the manufacturer and model, "; Android ", the
        // release string, "/" and the SDK level, then ")".
        return "IRGHttpURLConnection (" + Build.MANUFACTURER + " " + Build.MODEL + "; " + "Android " + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Empties the part list, or creates one when it is null, and also drops any body stream.
     */
    private void clearParts() {
        this.inputStream = null;
        if (this.parts != null) {
            this.parts.clear();
        } else {
            this.parts = new ArrayList();
        }

    }

    /**
     * Empties the parameter map, or creates one when it is null, and drops any body stream just as
     * clearParts does.
     */
    private void clearParameters() {
        this.inputStream = null;
        if (this.parameters != null) {
            this.parameters.clear();
        } else {
            this.parameters = new HashMap();
        }

    }

    private void clearBody() {
    }

    public HttpRequest setConnectTimeout(int connectTimeout) {
        // A zero or negative value is ignored and the previous timeout stays.
        if (connectTimeout <= 0) {
            return this;
        } else {
            this.connectTimeout = connectTimeout;
            return this;
        }
    }

    public HttpRequest setOutputFile(File outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    public HttpRequest setInputStream(InputStream inputStream) {
        this.clearBody();
        this.inputStream = inputStream;
        return this;
    }

    public HttpRequest setInputPath(String inputPath) {
        this.clearBody();
        this.inputFile = new File(inputPath);
        return this;
    }

    public HttpRequest addFormField(String name, String value) {
        // Each call empties the parameter map and drops the body stream before adding, so form
        // parts pile up while a map or stream body set earlier is lost.
        this.clearParameters();
        FormPart part = new FormPart(name, value);
        this.setMethod(HttpUtils.HttpMethod.POST);
        this.parts.add(part);
        return this;
    }

    /**
     * Builds a file part with its form name, file name and MIME type, clearing the map and stream
     * as addFormField does.
     */
    public HttpRequest addFilePart(String name, String fileName, String fileMimeType, File file) {
        this.clearParameters();
        FormPart part = new FormPart(name, fileName, fileMimeType, file);
        this.setMethod(HttpUtils.HttpMethod.POST);
        this.parts.add(part);
        return this;
    }

    public HttpRequest setParts(List<FormPart> parts) {
        this.clearBody();
        this.setMethod(HttpUtils.HttpMethod.POST);
        // The caller's list is kept by reference and replaces any parts added before.
        this.parts = parts;
        return this;
    }

    public HttpRequest addParameters(Map<String, String> parameters) {
        // The switch to POST happens even for a null map, which then adds nothing.
        this.setMethod(HttpUtils.HttpMethod.POST);
        if (parameters != null) {
            // Each entry becomes its own form field through addFormField.
            for (String key : parameters.keySet()) {
                String value = parameters.get(key);
                this.addFormField(key, value);
            }
        }

        return this;
    }

    public HttpRequest setMethod(HttpUtils.HttpMethod method) {
        this.method = method;
        return this;
    }

    public HttpRequest setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
        return this;
    }

    public HttpRequest setInputBytes(byte[] inputBytes) {
        // A null array is ignored; otherwise the bytes become a new stream that replaces any
        // earlier body stream.
        if (inputBytes == null) {
            return this;
        } else {
            this.clearBody();
            this.inputStream = new ByteArrayInputStream(inputBytes);
            return this;
        }
    }

    /**
     * Does nothing; the platform stays ANDROID from the constructor.
     */
    @Deprecated
    public void setPlatform(HttpUtils.Platform platform) {
    }

    public HttpRequest setReadTimeout(int readTimeout) {
        // Only negative values are rejected, so 0 is accepted, which HttpURLConnection treats as
        // no read timeout; setConnectTimeout, by contrast, also rejects 0.
        if (readTimeout < 0) {
            return this;
        } else {
            this.readTimeout = readTimeout;
            return this;
        }
    }

    public HttpRequest setInputFile(File inputFile) {
        this.clearBody();
        this.inputFile = inputFile;
        return this;
    }

    public HttpRequest setUserAgent(String userAgent) {
        // A null agent is ignored and the built default stays.
        if (userAgent == null) {
            return this;
        } else {
            this.userAgent = userAgent;
            return this;
        }
    }

    public HttpRequest setFollowRedirects(boolean redirect) {
        this.instanceFollowRedirects = redirect;
        return this;
    }

    /**
     * Replaces any values of the header with this one, as Headers.setHeader does.
     */
    public void putHeader(String name, String value) {
        this.headers.setHeader(name, value);
    }

    /**
     * Unlike the other setters it does not chain or change the method, and it keeps the given map
     * by reference.
     */
    public void setParameters(Map<String, String> parameters) {
        this.clearBody();
        this.parameters = parameters;
    }

    public HttpRequest setMaxRetries(int maxRetries) {
        // Zero or negative counts are ignored.
        if (maxRetries <= 0) {
            return this;
        } else {
            this.maxRetries = maxRetries;
            return this;
        }
    }

    /**
     * An inner class, so each instance belongs to its HttpRequest. Names are HashMap keys and so
     * are case-sensitive, even though the Content-Length check is not.
     */
    public class Headers {
        private Map<String, ArrayList<String>> headers;
        public static final String ACCEPT = "Accept";
        public static final String ACCEPT_CHARSET = "Accept-Charset";
        public static final String ACCEPT_ENCODING = "Accept-Encoding";
        public static final String AUTHORIZATION = "Authorization";
        public static final String CACHE_CONTROL = "Cache-Control";
        public static final String CONNECTION = "Connection";
        public static final String CONTENT_CHARSET = "Content-Charset";
        public static final String CONTENT_TYPE = "Content-Type";
        public static final String CONTENT_LENGTH = "Content-Length";
        public static final String COOKIE = "Cookie";
        public static final String DATE = "Date";
        public static final String EXPECT = "Expect";
        public static final String HOST = "Host";
        public static final String LOCATION = "Location";
        public static final String REFERRER = "Referrer";
        public static final String USER_AGENT = "User-Agent";

        Headers() {
            this.headers = new HashMap(0);
        }

        Map<String, ArrayList<String>> getHeaders() {
            return this.headers;
        }

        /**
         * Appends the value to the name's list. An empty name or a null value is ignored, and
         * Content-Length is dropped in any letter case.
         */
        void addHeader(String key, String value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                if (key.equalsIgnoreCase("Content-Length")) {
                    return;
                }

                ArrayList<String> existing = this.headers.get(key);
                if (existing == null) {
                    existing = new ArrayList(1);
                }

                existing.add(value);
                this.headers.put(key, existing);
            }

        }

        /**
         * Appends all values to the name's list; unlike addHeader it does not filter
         * Content-Length.
         */
        void addHeaders(String key, ArrayList<String> values) {
            if (!TextUtils.isEmpty(key) && values != null) {
                ArrayList<String> existing = this.headers.get(key);
                if (existing == null) {
                    existing = new ArrayList(values.size());
                }

                existing.addAll(values);
                this.headers.put(key, existing);
            }

        }

        public boolean isNullOrEmpty(Map<?, ?> map) {
            return map == null ? true : map.isEmpty();
        }

        /**
         * Replaces all values for the name with a single value, with the same rules on empty
         * names, null values and Content-Length as addHeader.
         */
        void setHeader(String key, String value) {
            if (!TextUtils.isEmpty(key) && value != null) {
                if (key.equalsIgnoreCase("Content-Length")) {
                    return;
                }

                ArrayList<String> _value = new ArrayList(1);
                _value.add(value);
                this.headers.put(key, _value);
            }

        }

        void setHeaders(Map<String, String> headersMap) {
            // A null or empty map changes nothing; each entry goes through setHeader, so it
            // replaces earlier values.
            if (!this.isNullOrEmpty(headersMap)) {
                for (Map.Entry<String, String> header : headersMap.entrySet()) {
                    this.setHeader(header.getKey(), header.getValue());
                }
            }

        }
    }
}
