/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
