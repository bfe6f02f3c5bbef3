/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.okhttp.dns;

import com.heytap.nearx.cloudconfig.b_2;
import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;

/** Builds the cloud-config controller of the network framework. */
public class OooO0OO_2 {
    public static final String OooO0Oo = "network";

    public static b_2 OooO0OO(String module, HeyCenter heyCenter, HeyConfig config) {
        return new b_2(heyCenter.getContext(), config.cloudProductId);
    }
}
