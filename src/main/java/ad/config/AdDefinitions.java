/*
 * Names the ad types; ExpressBannerAd reports both its clicks and its shows as NATIVE_BANNER.
 */
package ad.config;

public class AdDefinitions {
    public enum AdType {
        BANNER,
        FULL_VIDEO,
        INSERT,
        REWARD_VIDEO,
        NATIVE_ZXR,
        NATIVE_BANNER,
        NATIVE_XXL
    }
}
