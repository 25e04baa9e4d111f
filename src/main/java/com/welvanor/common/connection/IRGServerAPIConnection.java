package com.welvanor.common.connection;

import net.vallara.internal.base.http.HttpMethod;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A request to a JSON API: the body, if any, is sent as application/json and the answer is read
 * with getBodyJSON().
 */
public class IRGServerAPIConnection extends IRGHttpConnection {
    public IRGServerAPIConnection(String url, HttpMethod method, JSONObject body) {
        super(url);
        this.method = method.name();
        if (body != null) {
            this.requestBody = body.toString().getBytes(StandardCharsets.UTF_8);
            this.contentType = "application/json; charset=utf-8";
        }
    }
}
