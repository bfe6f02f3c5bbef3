/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.okhttp.extension.util;

import android.content.Context;

import com.heytap.nearx.cloudconfig.b_2;
import com.heytap.nearx.http.detector.NetworkDetectorManager;

/** Builds the network detector of a product. */
public class f {
    public static NetworkDetectorManager a(Context context, String productId, b_2 cloudConfig) {
        return new NetworkDetectorManager(context, productId);
    }
}
