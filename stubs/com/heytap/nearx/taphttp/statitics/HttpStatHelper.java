/* Stand-in for the maker's network statistics (outside code, not served). */
package com.heytap.nearx.taphttp.statitics;

public class HttpStatHelper {
    /** The id the statistics are filed under for this app. */
    public static final int APP_CODE = 20214;
}
