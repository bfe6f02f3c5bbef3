/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.tap;

import com.heytap.nearx.cloudconfig.b_2;

import app.log2.Logger;

/** The app-trace feature of a product; the stand-in only logs that it is on. */
public class a {
    private final String productId;
    private final Logger logger;

    private a(String productId, Logger logger) {
        this.productId = productId;
        this.logger = logger;
    }

    public static a a(String productId, Logger logger) {
        return new a(productId, logger);
    }

    public void a(b_2 cloudConfig) {
        logger.info("AppTrace", "app trace on for " + productId, null);
    }
}
