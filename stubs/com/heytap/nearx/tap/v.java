/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.tap;

import com.heytap.nearx.cloudconfig.b_2;

/** The retry settings of a product: how often a host's failed connections are retried, from the cloud config's "retry" module (none by default). */
public class v {
    final String productId;
    private b_2 cloudConfig;

    v(String productId) {
        this.productId = productId;
    }

    public void a(b_2 cloudConfig) {
        this.cloudConfig = cloudConfig;
    }

    public int a(String host) {
        return cloudConfig == null ? 0 : cloudConfig.module("retry").optInt(host);
    }
}
