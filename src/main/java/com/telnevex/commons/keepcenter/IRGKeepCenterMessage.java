/*
 * Holds one KeepCenter message as a command, a header map and a text body, plus flags for
 * acknowledgement and reply. The full constructor turns its named fields into headers and then
 * adds the caller's extra headers on top. The JSON constructor makes a fresh UUID request id, sets
 * content-type to application/json and keeps the JSONObject beside its text form.
 */
package com.telnevex.commons.keepcenter;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One KeepCenter frame: a command, headers and an optional body. Messages built to be sent get a
 * new request id, which the reply carries back.
 */
public class IRGKeepCenterMessage {
    private final String command;
    private final String requestID;
    private final String contentType;
    private final String body;
    private final boolean ackRequired;
    private final boolean needResponse;
    /**
     * Insertion order is kept, so the standard headers come first; a caller header with the same
     * name replaces the value but keeps the earlier position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private JSONObject jsonbody;
    /**
     * Defaults to the moment of construction.
     */
    private Date timestamp = new Date();
    private boolean cancelled;

    public IRGKeepCenterMessage(String command, String host, String path, String requestID, String contentType, String body,
                                Map<String, String> headers, boolean ackRequired, boolean needResponse, String actType, String reason) {
        this.command = command;
        this.requestID = requestID;
        this.contentType = contentType;
        this.body = body;
        this.ackRequired = ackRequired;
        this.needResponse = needResponse;
        putHeader("host", host);
        putHeader("path", path);
        putHeader("request-id", requestID);
        putHeader("content-type", contentType);
        // Added only when an ack is required: with ackRequired false the message has no
        // require-ack header at all.
        putHeader("require-ack", ackRequired ? "yes" : null);
        putHeader("act-type", actType);
        putHeader("reason", reason);
        // Copied after the standard headers, so a caller "host" wins over the host argument; these
        // go around putHeader, so null values are copied too.
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /** A JSON request to send, with a new request id. */
    public IRGKeepCenterMessage(String command, String host, String path, JSONObject body, Map<String, String> headers,
                                boolean ackRequired, boolean needResponse) {
        this(command, host, path, UUID.randomUUID().toString(), "application/json", body == null ? null : body.toString(),
                headers, ackRequired, needResponse, null, null);
        this.jsonbody = body;
    }

    private void putHeader(String field, String value) {
        // A null value is skipped and leaves any earlier value for that field in place.
        if (value != null) {
            headers.put(field, value);
        }
    }

    /** Sets the header field to the value. */
    public void setHeader(String value, String field) {
        // Takes the value before the field name; a null value changes nothing.
        putHeader(field, value);
    }

    public String getCommand() {
        return command;
    }

    /**
     * Returns the live map, so changes made through it change the message.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }

    public String getRequestID() {
        return requestID;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isAckRequired() {
        return ackRequired;
    }

    public boolean needResponse() {
        return needResponse;
    }

    public JSONObject getJsonbody() {
        return jsonbody;
    }

    public void setJsonbody(JSONObject jsonbody) {
        this.jsonbody = jsonbody;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
