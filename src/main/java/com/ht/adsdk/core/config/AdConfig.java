/*
 * load copies top-level settings from one JSON object into static fields and builds two instances.
 * config wraps the whole object; nativeStyle wraps its nativeStyle section, or an empty object.
 * Instance getters read their key from the wrapped object on each call, so the same getter works
 * on either instance. Missing keys give 0, false, empty text or NaN through the opt methods. load
 * may run again, and it replaces everything. Defaults.initParams needs load to have run.
 */
package com.ht.adsdk.core.config;

import org.json.JSONObject;

/**
 * The ad settings, read from the app's settings file. config stays null until the file is read;
 * nativeStyle is its native ad style section.
 */
public class AdConfig {
    public static AdConfig config;
    /**
     * Built over the nativeStyle section; an absent section gives an instance whose isAvailable is
     * false.
     */
    public static AdConfig nativeStyle;

    public static String channel = "";
    public static int adMode;
    public static boolean skipGameCenterLogin;
    public static boolean rewardOnServerResult;
    public static boolean forceShowAd;
    /**
     * These delays and the three after them are read with optLong, so a missing or non-numeric key
     * gives 0.
     */
    public static long bannerRetryDelay;
    public static long bannerRetryDelayOnCode3;
    public static long dropDelay;
    public static long clickDropDelay;
    public static String floatMenuVertical;
    public static String floatMenuHorizontal;
    public static float floatMenuMargin;
    /** Where the ad-event reports go. */
    public static String reportUrl;
    public static boolean reviewing;
    /** The HTTP-DNS server, region and allnet credentials. */
    public static JSONObject httpDns = new JSONObject();
    /**
     * Private and read only through suppressAutoShow(). It is filled from the suppressAutoShow
     * key, whose name differs from the field's.
     */
    private static boolean autoShowSuppressed;

    /**
     * The object is stored as given, not copied, so later changes to it show through the getters.
     */
    private final JSONObject json;

    public AdConfig(JSONObject json) {
        this.json = json;
    }

    public static void load(JSONObject json) {
        // Each static is overwritten on every load, so a key missing from the new object resets
        // its field to 0, false or empty text instead of keeping the old value.
        channel = json.optString("channel");
        adMode = json.optInt("adMode");
        reviewing = json.optBoolean("reviewing");
        autoShowSuppressed = json.optBoolean("suppressAutoShow");
        skipGameCenterLogin = json.optBoolean("skipGameCenterLogin");
        rewardOnServerResult = json.optBoolean("rewardOnServerResult");
        forceShowAd = json.optBoolean("forceShowAd");
        bannerRetryDelay = json.optLong("bannerRetryDelay");
        bannerRetryDelayOnCode3 = json.optLong("bannerRetryDelayOnCode3");
        dropDelay = json.optLong("dropDelay");
        clickDropDelay = json.optLong("clickDropDelay");
        floatMenuVertical = json.optString("floatMenuVertical");
        floatMenuHorizontal = json.optString("floatMenuHorizontal");
        // optDouble gives NaN when floatMenuMargin is missing, and the float cast keeps NaN.
        floatMenuMargin = (float) json.optDouble("floatMenuMargin");
        reportUrl = json.optString("reportUrl");
        JSONObject dns = json.optJSONObject("httpDns");
        // A missing httpDns, or one that isn't an object, becomes a new empty object.
        httpDns = dns != null ? dns : new JSONObject();
        // These two delays are written into AdConstants, not into fields of this class.
        AdConstants.ecpmDelay = json.optLong("ecpmDelay");
        AdConstants.clickedEcpmDelay = json.optLong("clickedEcpmDelay");
        JSONObject style = json.optJSONObject("nativeStyle");
        // nativeStyle is built before config, and both are new instances on each load.
        nativeStyle = new AdConfig(style != null ? style : new JSONObject());
        // config wraps the same object load was given, so its getters also see keys that were
        // copied to the statics.
        config = new AdConfig(json);
    }

    public static boolean isReviewing() {
        return reviewing;
    }

    public static boolean suppressAutoShow() {
        return autoShowSuppressed;
    }

    public static class Defaults {
        /** The trigger of the startup ad. */
        public static Integer initParams() {
            // Reads through config, which is null until load has run. A missing startupAdSwitch
            // gives 0, boxed.
            return config.getStartupAdSwitch();
        }
    }

    /**
     * The String getters return empty text, never null, when a key is missing.
     */
    public String getMobAdAppId() {
        return json.optString("mobAdAppId");
    }

    public String getGameAppSecret() {
        return json.optString("gameAppSecret");
    }

    public String getSplashId() {
        return json.optString("splashId");
    }

    public String getRewardVideoId() {
        return json.optString("rewardVideoId");
    }

    public String getFullVideoId() {
        return json.optString("fullVideoId");
    }

    public String getInterstitialId() {
        return json.optString("interstitialId");
    }

    public String getNativeExpressId() {
        return json.optString("nativeExpressId");
    }

    public String getExpressBannerId() {
        return json.optString("expressBannerId");
    }

    public String getNativeBanner1Id() {
        return json.optString("nativeBanner1Id");
    }

    public String getNativeBanner2Id() {
        return json.optString("nativeBanner2Id");
    }

    public String getBannerAdId() {
        return json.optString("bannerAdId");
    }

    public boolean isBannerEnabled() {
        return json.optBoolean("bannerEnabled");
    }

    public String getBannerHorizontal() {
        return json.optString("bannerHorizontal");
    }

    public String getBannerVertical() {
        return json.optString("bannerVertical");
    }

    /**
     * Boxed from optInt, so it gives 0, never null, for a missing key; the other Integer getters
     * work the same way.
     */
    public Integer getBannerOffset() {
        return json.optInt("bannerOffset");
    }

    public String getHorizontalAlign() {
        return json.optString("horizontalAlign");
    }

    public Integer getHorizontalMargin() {
        return json.optInt("horizontalMargin");
    }

    public String getVerticalAlign() {
        return json.optString("verticalAlign");
    }

    public Boolean isFullWidth() {
        return json.optBoolean("fullWidth");
    }

    /**
     * A missing width gives NaN, boxed, never null; the other Double getters work the same way
     * except getBannerAlpha.
     */
    public Double getWidth() {
        return json.optDouble("width");
    }

    public Double getHeight() {
        return json.optDouble("height");
    }

    public String getAltHorizontalAlign() {
        return json.optString("altHorizontalAlign");
    }

    public Integer getAltHorizontalMargin() {
        return json.optInt("altHorizontalMargin");
    }

    public String getAltVerticalAlign() {
        return json.optString("altVerticalAlign");
    }

    public Boolean isAltFullWidth() {
        return json.optBoolean("altFullWidth");
    }

    public Double getAltWidth() {
        return json.optDouble("altWidth");
    }

    public Double getAltHeight() {
        return json.optDouble("altHeight");
    }

    public String getBannerHorizontalPosition() {
        return json.optString("bannerHorizontalPosition");
    }

    public Integer getBannerHorizontalMargin() {
        return json.optInt("bannerHorizontalMargin");
    }

    public String getBannerVerticalPosition() {
        return json.optString("bannerVerticalPosition");
    }

    public Boolean isBannerFullWidth() {
        return json.optBoolean("bannerFullWidth");
    }

    public Double getBannerWidth() {
        return json.optDouble("bannerWidth");
    }

    public Double getBannerHeight() {
        return json.optDouble("bannerHeight");
    }

    /**
     * Unlike the other doubles, a missing bannerAlpha gives 1.0 instead of NaN.
     */
    public Double getBannerAlpha() {
        return json.optDouble("bannerAlpha", 1.0);
    }

    public String getNativeExpressPosition() {
        return json.optString("nativeExpressPosition");
    }

    public Integer getNativeExpressOffset() {
        return json.optInt("nativeExpressOffset");
    }

    /** 1 is portrait. */
    public Integer getOrientation() {
        // A missing key gives 0.
        return json.optInt("orientation");
    }

    public Integer getStartupAdSwitch() {
        return json.optInt("startupAdSwitch");
    }

    /** In seconds. */
    public Integer getStartupAdDelay() {
        return json.optInt("startupAdDelay");
    }

    public Integer getRandomRatio() {
        return json.optInt("randomRatio");
    }

    public Integer getFollowAdRatio() {
        return json.optInt("followAdRatio");
    }

    public Integer getInsertRatio() {
        return json.optInt("insertRatio");
    }

    /**
     * Returns null when sceneConfig is missing or isn't an object; apart from getComplexAdConfig,
     * no other getter returns null.
     */
    public JSONObject getSceneConfig() {
        return json.optJSONObject("sceneConfig");
    }

    public int getRewardTimingInsert() {
        return json.optInt("rewardTimingInsert");
    }

    public Integer getRewardInsertScene() {
        return json.optInt("rewardInsertScene");
    }

    public Integer getDefaultInsertScene() {
        return json.optInt("defaultInsertScene");
    }

    /** In seconds; 0 turns the timed insert off. */
    public int getTimingInsertInterval() {
        return json.optInt("timingInsertInterval");
    }

    public int getRewardCloseAdType() {
        return json.optInt("rewardCloseAdType");
    }

    /** In seconds. */
    public Double getNativeShowDelay() {
        // A double, so fractions such as 0.5 are kept; a missing key gives NaN.
        return json.optDouble("nativeShowDelay");
    }

    /** Banner display times, in seconds. */
    public int getBannerInterval() {
        return json.optInt("bannerInterval");
    }

    /**
     * Shaped like getBannerInterval, for the other banner kinds; missing keys give 0.
     */
    public int getExpressBannerInterval() {
        return json.optInt("expressBannerInterval");
    }

    public int getNativeBanner1Interval() {
        return json.optInt("nativeBanner1Interval");
    }

    public int getNativeBanner2Interval() {
        return json.optInt("nativeBanner2Interval");
    }

    /**
     * null when the key is missing or isn't an object, as with getSceneConfig.
     */
    public JSONObject getComplexAdConfig() {
        return json.optJSONObject("complexAdConfig");
    }

    /**
     * True when the wrapped object has at least one key. The empty nativeStyle instance that load
     * builds gives false.
     */
    public boolean isAvailable() {
        return json.length() > 0;
    }

    /**
     * Title, icon and description are plain text keys. On nativeStyle they read the style section;
     * on config they read the top level.
     */
    public String getTitle() {
        return json.optString("title");
    }

    public String getIcon() {
        return json.optString("icon");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
