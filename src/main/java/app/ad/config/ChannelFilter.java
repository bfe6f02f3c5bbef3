/*
 * Classifies the current distribution channel by testing prefixes and exact values of the shared
 * AdConfig.channel string, with shouldShowAd also reading AdConfig.forceShowAd and
 * AdConfig.adMode. Each method reads these static fields afresh on every call and caches nothing,
 * so results follow any later change to them; AdConfig.channel must be non-null, because every
 * method calls methods on it.
 */
package app.ad.config;

import com.ht.adsdk.core.config.AdConfig;

public class ChannelFilter {

    public static boolean isNormalChannel() {
        // A channel starting with "233" is rejected unless it is exactly "233tfd"; for example
        // "233abc" returns false here, while "233tfd" falls through to the "run" prefix check.
        if (AdConfig.channel.startsWith("233") && !AdConfig.channel.equals("233tfd")) {
            return false;
        }
        return !AdConfig.channel.startsWith("run");
    }


    public static boolean isNotRestrictedChannel() {
        // Prefix checks match any suffix, so "xiaomi_store" is restricted too, while "dev" and
        // "green" must match exactly.
        return !AdConfig.channel.startsWith("kuaishou")
                && !AdConfig.channel.startsWith("kocks")
                && !AdConfig.channel.startsWith("toutiao")
                && !AdConfig.channel.startsWith("xiaomi")
                && !AdConfig.channel.equals("dev")
                && !AdConfig.channel.equals("green");
    }


    public static boolean isXiaomiChannel() {
        if (AdConfig.channel.startsWith("xiaomi")) {
            return true;
        } else {
            return false;
        }
    }



    public static boolean isNotTestChannel() {
        return !AdConfig.channel.startsWith("233")
                && !AdConfig.channel.startsWith("meta");
    }


    public static boolean isAiboxChannel() {
        if (AdConfig.channel.startsWith("aibox")) {
            return true;
        }
        return false;
    }


    public static boolean isNotGreenChannel() {
        return !AdConfig.channel.equals("green");
    }


    public static boolean isHuaweiGroupChannel() {
        // True when the channel starts with any of the six listed prefixes; "runhuawei" is listed
        // on its own because startsWith("huawei") does not match it.
        return AdConfig.channel.startsWith("oppo")
                || AdConfig.channel.startsWith("xiaomi")
                || AdConfig.channel.startsWith("vivo")
                || AdConfig.channel.startsWith("huawei")
                || AdConfig.channel.startsWith("honor")
                || AdConfig.channel.startsWith("runhuawei");
    }


    public static boolean shouldShowAd() {
        // Checks run in priority order: forceShowAd overrides every channel rule, then the aibox
        // and meta prefixes block ads whatever adMode is. The green and 233 rules apply only when
        // adMode is 0, so channel "green" with adMode 1 returns true.
        if (AdConfig.forceShowAd) {
            return true;
        }
        if (AdConfig.channel.startsWith("aibox")) {
            return false;
        }

        if (AdConfig.channel.startsWith("meta")) {
            return false;
        }
        if (AdConfig.adMode != 0) {
            return true;
        } else {
            if (AdConfig.channel.equals("green")) {
                return false;
            }
            return !AdConfig.channel.startsWith("233") || AdConfig.channel.equals("233tfd");
        }
    }


    public static boolean isNotMetaOrTestChannel() {
        // Combines an exact "green" exclusion with the same 233/233tfd rule as isNormalChannel and
        // a "meta" prefix exclusion.
        if (AdConfig.channel.equals("green")) {
            return false;
        }
        if (AdConfig.channel.startsWith("233") && !AdConfig.channel.equals("233tfd")) {
            return false;
        }
        return !AdConfig.channel.startsWith("meta");
    }
}
