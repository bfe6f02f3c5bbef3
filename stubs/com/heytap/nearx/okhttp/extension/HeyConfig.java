/* Stand-in for the maker's network framework (outside code, not served). */
package com.heytap.nearx.okhttp.extension;

import android.content.Context;

import app.callback.HeadersListener;

/** The app's choices for the network framework. */
public class HeyConfig {
    public final Context context;
    public final String cloudProductId;
    public final IPv6Config iPv6Config = new IPv6Config();
    public final AppTraceConfig appTraceConfig = new AppTraceConfig();
    public boolean enableNetDetect;
    public boolean enableCollector;
    public HeadersListener detectListener;

    public HeyConfig(Context context, String cloudProductId) {
        this.context = context;
        this.cloudProductId = cloudProductId;
    }

    public static class IPv6Config {
        public boolean useIpv6Switcher = true;

        public boolean getUseIpv6Switcher() {
            return useIpv6Switcher;
        }
    }

    public static class AppTraceConfig {
        public boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
