/*
 * Stand-in for the Baidu ad SDK (com.baidu.mobads.sdk.api): the request options of a load.
 */
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class RequestParameters {
    final int downloadAppConfirmPolicy;
    final Map<String, String> extras;

    private RequestParameters(Builder builder) {
        downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
        extras = new HashMap<>(builder.extras);
    }

    public static class Builder {
        private int downloadAppConfirmPolicy;
        private final Map<String, String> extras = new HashMap<>();

        public Builder downloadAppConfirmPolicy(int policy) {
            downloadAppConfirmPolicy = policy;
            return this;
        }

        public Builder addExtra(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
