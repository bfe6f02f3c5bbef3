/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.tap;

/** The HTTP client's version, as the GSLB service is told it. */
public class bc {
    public static String a() {
        return "okhttp/" + okhttp3.OkHttp.VERSION;
    }
}
