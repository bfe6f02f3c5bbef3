/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.taphttp.statitics;

import android.content.Context;

/** The framework's exception collector; the stand-in collects nothing. */
public class TrackException {
    public static void initExceptionProcess(Context context, int appCode) {
    }
}
