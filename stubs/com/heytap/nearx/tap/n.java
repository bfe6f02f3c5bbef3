/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.tap;

import com.heytap.nearx.cloudconfig.b_2;
import com.heytap.nearx.taphttp.core.HeyCenter;

/** The product's root component: it hands the cloud config to the framework core. */
public class n {
    private final String productId;

    private n(String productId) {
        this.productId = productId;
    }

    public static n a(String productId) {
        return new n(productId);
    }

    public void a(b_2 cloudConfig, HeyCenter heyCenter) {
        heyCenter.regComponent(b_2.class, cloudConfig);
    }
}
