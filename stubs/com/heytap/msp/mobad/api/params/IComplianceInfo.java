/* Stand-in for the MobAd ad SDK (a service not rebuilt here): just what this app calls. */
package com.heytap.msp.mobad.api.params;

public interface IComplianceInfo {
    String getDeveloperName();

    String getAppVersion();

    String getAppName();
}
