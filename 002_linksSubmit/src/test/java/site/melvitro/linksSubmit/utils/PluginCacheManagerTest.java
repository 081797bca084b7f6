/*
 * Tests that PluginCacheManager.putConfig turns the basicSetting and advancedSetting JSON strings
 * into one LinksSubmitConfig and keeps it for getConfig. It also tests that a malformed string
 * throws while the raw strings already cached stay as they were.
 */
package site.melvitro.linksSubmit.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import site.melvitro.linksSubmit.config.LinksSubmitConfig;

/**
 * 配置的解析与缓存
 */
class PluginCacheManagerTest {

    /**
     * The constructor argument is null, so putConfig and the static cache have to work without it
     * here.
     */
    private final PluginCacheManager manager = new PluginCacheManager(null);

    @Test
    void putConfigParsesBothGroupsAndMalformedJsonLeavesCache() {
        String basic = "{\"verifyCodeType\":\"email\",\"autoAudit\":true,\"cleanLinksInfo\":{\"cleanLinks\":\"move\"}}";
        String advanced = "{\"displayType\":\"popup\",\"htmlTpl\":1,\"floatBtn\":{\"floatEnable\":\"global\"},"
            + "\"lightModeColor\":{\"textColor\":\"#333\"},\"annotationsList\":[{\"Key\":\"k\",\"Value\":\"v\"}]}";
        LinksSubmitConfig config = manager.putConfig(Map.of("basicSetting", basic, "advancedSetting", advanced));
        assertEquals("email", config.getBasicSetting().getVerifyCodeType());
        assertEquals(true, config.getBasicSetting().isAutoAudit());
        // Fields that are missing from the JSON keep their defaults: sendEmail reads false, and
        // useCustomStyle reads the string "false".
        assertFalse(config.getBasicSetting().isSendEmail());
        assertEquals("move", config.getBasicSetting().getCleanLinksInfo().getCleanLinks());
        assertEquals("global", config.getAdvancedSetting().getFloatBtn().getFloatEnable());
        assertEquals("#333", config.getAdvancedSetting().getLightModeColor().getTextColor());
        assertEquals("v", config.getAdvancedSetting().getAnnotationsList().get(0).get("Value"));
        assertEquals("false", config.getAdvancedSetting().getUseCustomStyle());
        assertEquals("popup", manager.getConfig().getAdvancedSetting().getDisplayType());

        assertThrows(RuntimeException.class,
            () -> manager.putConfig(Map.of("basicSetting", "{}", "advancedSetting", "{not json")));
        // Even the valid "{}" basic string was not kept, so after the failed call both cache
        // entries still hold the earlier JSON.
        assertEquals(basic, PluginCacheManager.get(LinksSubmitConfig.BasicSetting.CACHE_KEY));
        assertEquals(advanced, PluginCacheManager.get(LinksSubmitConfig.AdvancedSetting.CACHE_KEY));
    }
}
