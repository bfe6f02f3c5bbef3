/*
 * Looks up a per-level integer setting for an ad type in the JSON object from
 * AdConfig.config.getComplexAdConfig(), where each ad type maps to an object keyed by numeric
 * level ids. It returns 0 whenever the type, level or config is absent, or when anything throws.
 */
package app.ad.config;

import com.ht.adsdk.core.config.AdConfig;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 配置化广告类型
 *
 */
public class ComplexAdConfig {

    /**
     * 根据广告类型获取特定配置
     * @param adType 广告类型
     * @param levelId 场景id
     * @return 广告点位配置项
     */
    public static Integer getComplexAd(String adType, Integer levelId, Map<String, Integer> map) {
        try {
            JSONObject enhanceTypeConfig = AdConfig.config.getComplexAdConfig();
            if (enhanceTypeConfig == null || !enhanceTypeConfig.has(adType)) {
                return 0;
            }
            JSONObject complexStatus = enhanceTypeConfig.optJSONObject(adType);
            if (complexStatus == null) {
                return 0;
            }

            Iterator<String> iterator = complexStatus.keys();

            int configMaxId = 0;
            int configId = 0;
            // Scans every key to find both an exact match for levelId and the largest level id; a
            // non-numeric key makes parseInt throw, and the catch then returns 0.
            while (iterator.hasNext()) {
                String key = iterator.next();
                int levelKey = Integer.parseInt(key);
                if (levelKey == levelId) {
                    configId = levelKey;
                }
                configMaxId = Math.max(levelKey, configMaxId);
            }
            // Only a positive levelId can match, because configId starts at 0. With keys 1, 3 and
            // 5 and levelId 5, configId 5 is at least the maximum 5, so the map entry for adType
            // is reset to 0 before the value under "5" is returned; levelId 3 returns its value
            // and leaves the map alone.
            if (configId > 0) {
                //已是最大的场景id时重置该类型的记录
                if (configId >= configMaxId) {
                    map.put(adType, 0);
                }
                return complexStatus.optInt(String.valueOf(configId));
            }
        } catch (Exception e) {
            Logger.error("getComplexAd fail.", e);
        }
        return 0;
    }

}
