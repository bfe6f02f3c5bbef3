/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.tap;

/** Builds the retry settings of a product. */
public class x {
    public static v a(String productId) {
        return new v(productId);
    }
}
