/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.http.detector;

import android.content.Context;

/** The product's network detector; the stand-in runs no probes. */
public class NetworkDetectorManager {
    public final Context context;
    public final String productId;

    public NetworkDetectorManager(Context context, String productId) {
        this.context = context;
        this.productId = productId;
    }
}
