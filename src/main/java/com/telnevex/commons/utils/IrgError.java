/*
 * Immutable error value: code and message have getters, while userInfo is seen only through
 * toString.
 */
package com.telnevex.commons.utils;

import java.util.Map;

/**
 * Error code and message passed to the framework's failure callbacks, with optional details.
 */
public class IrgError {
    private final int code;
    private final String message;
    private final Map<String, String> userInfo;

    public IrgError(int code, String message) {
        this(code, message, null);
    }

    public IrgError(int code, String message, Map<String, String> userInfo) {
        this.code = code;
        this.message = message;
        this.userInfo = userInfo;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, code 3 and message "timeout" give "IrgError{3, timeout}", and with userInfo
        // {a=b} they give "IrgError{3, timeout, {a=b}}".
        return "IrgError{" + code + ", " + message + (userInfo != null ? ", " + userInfo : "") + "}";
    }
}
