/*
 * Caches the plugin's settings as raw JSON strings in one timed in-memory cache and turns them
 * into typed objects on demand. getConfig reads both setting groups from the cache. When either
 * group is missing, it fetches the ConfigMap through the extension client and hands its data to
 * putConfig, which parses both groups and stores the raw strings back. toObject does all JSON
 * parsing, and the static put and get reach the same cache without an instance.
 */
package site.melvitro.linksSubmit.utils;

import cn.hutool.cache.Cache;
import cn.hutool.cache.CacheUtil;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.util.ObjectUtil;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

import run.halo.app.extension.ConfigMap;
import run.halo.app.extension.ExtensionClient;

import site.melvitro.linksSubmit.config.LinksSubmitConfig;

@Component
@AllArgsConstructor
public class PluginCacheManager {
    private final ExtensionClient client;
    /**
     * Entries expire 24 hours after being put (24 × 3,600,000 ms = 86,400,000 ms); the field is
     * static, so every instance and the static accessors share this one cache.
     */
    private static final Cache<String, String> configCache = CacheUtil.newTimedCache(24 * DateUnit.HOUR.getMillis());

    public static void put(String key, String value) {
        configCache.put(key, value);
    }

    public static String get(String key) {
        return configCache.get(key);
    }

    /**
     * Yields null when the key is absent or expired, because toObject maps a null string to null.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String value = configCache.get(key);
        return toObject(value, clazz);
    }

    /**
     * Both groups are parsed before anything is cached, so malformed JSON throws before the cache
     * is touched; a group absent from the map gives a null setting.
     */
    public LinksSubmitConfig putConfig(Map<String, String> configMapData) {
        LinksSubmitConfig linksSubmitConfig = new LinksSubmitConfig();
        String basic = configMapData.get(LinksSubmitConfig.BasicSetting.GROUP);
        String advanced = configMapData.get(LinksSubmitConfig.AdvancedSetting.GROUP);
        LinksSubmitConfig.BasicSetting basicSetting = toObject(basic, LinksSubmitConfig.BasicSetting.class);
        LinksSubmitConfig.AdvancedSetting advancedSetting = toObject(advanced, LinksSubmitConfig.AdvancedSetting.class);
        linksSubmitConfig.setBasicSetting(basicSetting);
        linksSubmitConfig.setAdvancedSetting(advancedSetting);
        configCache.put(LinksSubmitConfig.BasicSetting.CACHE_KEY, basic);
        configCache.put(LinksSubmitConfig.AdvancedSetting.CACHE_KEY, advanced);
        return linksSubmitConfig;
    }

    public LinksSubmitConfig getConfig() {
        String basic = configCache.get(LinksSubmitConfig.BasicSetting.CACHE_KEY);
        String advanced = configCache.get(LinksSubmitConfig.AdvancedSetting.CACHE_KEY);
        // The ConfigMap is skipped only when both groups are cached; one expired entry reloads
        // both.
        if (!ObjectUtil.isNull(basic) && !ObjectUtil.isNull(advanced)){
            LinksSubmitConfig linksSubmitConfig = new LinksSubmitConfig();
            LinksSubmitConfig.BasicSetting basicSetting = toObject(basic, LinksSubmitConfig.BasicSetting.class);
            LinksSubmitConfig.AdvancedSetting advancedSetting = toObject(advanced, LinksSubmitConfig.AdvancedSetting.class);
            linksSubmitConfig.setBasicSetting(basicSetting);
            linksSubmitConfig.setAdvancedSetting(advancedSetting);
            return linksSubmitConfig;
        }
        Optional<ConfigMap> configMapOptional = client.fetch(ConfigMap.class, LinksSubmitConfig.CONFIG_MAP_NAME);
        if (configMapOptional.isPresent()) {
            ConfigMap configMap = configMapOptional.get();
            return putConfig(configMap.getData());
        }
        // Null when no ConfigMap with that name exists, so callers must check the result.
        return null;
    }

    public <T> T toObject(String value, Class<T> clazz) {
        if (ObjectUtil.isNotNull(value)) {
            // A parse failure is rethrown unchecked as a RuntimeException wrapping the Jackson
            // error.
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                return objectMapper.readValue(value, clazz);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }
}
