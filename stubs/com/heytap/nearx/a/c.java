package com.heytap.nearx.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the network framework's transport request (its obfuscated name kept): a URL, its
 * headers and timeouts, made through the builder that c.a() gives.
 */
public class c {
    public final String url;
    public final Map<String, String> headers;
    public final int connectTimeout;
    public final int readTimeout;
    public final int writeTimeout;

    private c(Builder builder) {
        url = builder.url;
        headers = builder.headers;
        connectTimeout = builder.timeouts[0];
        readTimeout = builder.timeouts[1];
        writeTimeout = builder.timeouts[2];
    }

    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final int[] timeouts = {10000, 10000, 10000};

        public Builder a(String url) {
            this.url = url;
            return this;
        }

        public Builder a(int connect, int read, int write) {
            timeouts[0] = connect;
            timeouts[1] = read;
            timeouts[2] = write;
            return this;
        }

        public Builder a(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Map<String, String> a() {
            return headers;
        }

        public c b() {
            return new c(this);
        }
    }
}
