package org.zenlatec.ad.basilevent.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Request methods and platforms of the HTTP helpers; a method's name is the HTTP verb.
 */
public class HttpUtils {
    public enum HttpMethod {
        GET, POST
    }

    public enum Platform {
        ANDROID
    }

    public static URL toUrl(String url) throws MalformedURLException {
        return new URL(url);
    }
}
