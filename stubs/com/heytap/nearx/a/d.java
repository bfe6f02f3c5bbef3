package com.heytap.nearx.a;

import java.util.Map;

/**
 * Stand-in for the network framework's transport response (its obfuscated name kept): status,
 * body text and headers.
 */
public class d {
    private final int code;
    private final String body;
    private final Map<String, String> headers;

    public d(int code, String body, Map<String, String> headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    public int a() {
        return code;
    }

    public String b() {
        return body;
    }

    public Map<String, String> f() {
        return headers;
    }
}
