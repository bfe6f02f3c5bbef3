/*
 * Holds layout and style settings for a native ad: text line count, margins, close-button
 * position, and the ad button's size, text and colours. Each field starts at its inline default,
 * and the constructor overrides it with any value stored under the same key name in a private
 * preferences file; nothing in this class writes values back. toButtonConfigMap turns the button
 * settings into a map with adButton-prefixed keys. parseIntOrDefault turns typed text into one of
 * these ints.
 */
package app.ad.nativead;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生广告配置
 */
public class NativeAdConfig {

    public int appInfoShowLines = 1;//应用名称和功能展示的行数
    public int appInfoStartMargin = 16;//应用名称和功能的起始边距
    public int appInfoBottomMargin = 38;//应用名称和功能的底部边距
    public int privacyStartMargin = 16;//版本名称和隐私名称起始边距
    public int privacyBottomMargin = 16;//版本名称和隐私名称底部边距
    public int closeButtonPosition = 1;//Close按钮所在位置
    public int buttonWidth = 74;//ad按钮宽度
    public int buttonHeight = 32;//ad按钮高度
    public int buttonEndMargin = 30;//ad按钮右侧边距
    public int buttonBottomMargin = 16;//ad按钮底部边距
    public int buttonTextSize = 12;//ad按钮文字大小
    /**
     * Colours are packed ARGB ints, so a border colour of 0x00000000 has zero alpha and is fully
     * transparent.
     */
    public int buttonTextColor = 0xFFFFFFFF;//ad按钮文字颜色
    public int buttonBackgroundColor = 0xFF0095FF;//ad按钮底色
    public int buttonBorderColor = 0x00000000;//ad按钮描边颜色
    public int buttonBorderRadius = 50;//ad按钮圆角

    public final SharedPreferences preferences;

    public NativeAdConfig(Context context) {
        this.preferences = context.getSharedPreferences("native_advance_config", Context.MODE_PRIVATE);
        // Each read passes the field's current inline value as the default, so a missing key keeps
        // that value. Stored keys must match the field names exactly.
        this.appInfoShowLines = preferences.getInt("appInfoShowLines", appInfoShowLines);
        this.appInfoStartMargin = preferences.getInt("appInfoStartMargin", appInfoStartMargin);
        this.appInfoBottomMargin = preferences.getInt("appInfoBottomMargin", appInfoBottomMargin);
        this.privacyStartMargin = preferences.getInt("privacyStartMargin", privacyStartMargin);
        this.privacyBottomMargin = preferences.getInt("privacyBottomMargin", privacyBottomMargin);
        this.closeButtonPosition = preferences.getInt("closeButtonPosition", closeButtonPosition);
        this.buttonWidth = preferences.getInt("buttonWidth", buttonWidth);
        this.buttonHeight = preferences.getInt("buttonHeight", buttonHeight);
        this.buttonEndMargin = preferences.getInt("buttonEndMargin", buttonEndMargin);
        this.buttonBottomMargin = preferences.getInt("buttonBottomMargin", buttonBottomMargin);
        this.buttonTextSize = preferences.getInt("buttonTextSize", buttonTextSize);
        this.buttonTextColor = preferences.getInt("buttonTextColor", buttonTextColor);
        this.buttonBackgroundColor = preferences.getInt("buttonBackgroundColor", buttonBackgroundColor);
        this.buttonBorderColor = preferences.getInt("buttonBorderColor", buttonBorderColor);
        this.buttonBorderRadius = preferences.getInt("buttonBorderRadius", buttonBorderRadius);
    }

    /**
     * Any exception, including null text, surrounding spaces or a value outside int range, yields
     * def. For example, "42" gives 42, while " 42" and "4x" both give def.
     */
    public static int parseIntOrDefault(CharSequence text, int def) {
        try {
            return Integer.parseInt(text.toString());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Builds a new map on each call with eight button entries. buttonBottomMargin and the app-info
     * and privacy settings are not included.
     */
    public Map<String, Object> toButtonConfigMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("adButtonWidth", buttonWidth);
        map.put("adButtonHeight", buttonHeight);
        map.put("adButtonEndMargin", buttonEndMargin);
        map.put("adButtonTextSize", buttonTextSize);
        map.put("adButtonBorderRadius", buttonBorderRadius);
        map.put("adButtonBackgroundColor", buttonBackgroundColor);
        map.put("adButtonTextColor", buttonTextColor);
        map.put("adButtonBorderColor", buttonBorderColor);
        return map;
    }
}
