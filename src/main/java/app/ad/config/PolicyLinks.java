/*
 * Returns the policy and agreement link values held in AppConfig, read at the moment of each call.
 */
package app.ad.config;

import com.ht.adsdk.core.config.AppConfig;

public class PolicyLinks {
    public static String privacyPolicyUrl() {
        return AppConfig.privacyPolicyUrl;
    }

    public static String userAgreementUrl() {
        return AppConfig.userAgreementUrl;
    }
}
