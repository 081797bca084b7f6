/*
 * 替身（stand-in）：代替 Halo 的插件启动过程。把插件的 extensions/*.yaml 放入存储，缺少时按 Setting 的默认值
 * 创建插件的 ConfigMap，加载 halo.seed 指定的种子文件，然后调用插件的 start()，关闭时调用 stop()。
 */
package stubs.halo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.SmartLifecycle;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.stereotype.Component;
import org.yaml.snakeyaml.Yaml;

import run.halo.app.extension.ConfigMap;
import run.halo.app.extension.Metadata;
import run.halo.app.extension.Unstructured;
import run.halo.app.plugin.BasePlugin;
import run.halo.app.plugin.PluginContext;

@Component
public class PluginLauncher implements SmartLifecycle {

    private final MemoryExtensionClient client;
    private final BasePlugin plugin;
    private final PluginContext pluginContext;
    private final String seed;
    private volatile boolean running;

    public PluginLauncher(MemoryExtensionClient client, BasePlugin plugin, PluginContext pluginContext,
        @Value("${halo.seed:}") String seed) {
        this.client = client;
        this.plugin = plugin;
        this.pluginContext = pluginContext;
        this.seed = seed;
    }

    @Override
    public void start() {
        try {
            for (Resource resource : new PathMatchingResourcePatternResolver().getResources("classpath*:extensions/*.yaml")) {
                try (InputStream in = resource.getInputStream()) {
                    load(in);
                }
            }
            if (client.fetch(ConfigMap.class, pluginContext.getConfigMapName()).isEmpty()) {
                client.create(defaultConfigMap());
            }
            if (!seed.isEmpty()) {
                try (InputStream in = new FileInputStream(seed)) {
                    load(in);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        plugin.start();
        running = true;
    }

    private void load(InputStream in) {
        for (Object document : new Yaml().loadAll(in)) {
            if (document != null) {
                client.put(Unstructured.OBJECT_MAPPER.valueToTree(document));
            }
        }
    }

    /**
     * 插件 Setting 中每个表单组的默认值，每组一个 JSON 字符串
     */
    @SuppressWarnings("unchecked")
    private ConfigMap defaultConfigMap() throws IOException {
        String settingName = (String) ((Map<String, Object>) HaloStandIn.pluginManifest().get("spec")).get("settingName");
        ObjectNode setting = client.raw("v1alpha1/Setting", settingName).orElseThrow();
        ConfigMap configMap = new ConfigMap();
        Metadata metadata = new Metadata();
        metadata.setName(pluginContext.getConfigMapName());
        configMap.setMetadata(metadata);
        for (JsonNode form : setting.path("spec").path("forms")) {
            configMap.putDataItem(form.path("group").asText(), defaults(form.path("formSchema")).toString());
        }
        return configMap;
    }

    private static ObjectNode defaults(JsonNode schema) {
        ObjectNode values = Unstructured.OBJECT_MAPPER.createObjectNode();
        for (JsonNode item : schema) {
            if ("group".equals(item.path("$formkit").asText())) {
                values.set(item.path("name").asText(), defaults(item.path("children")));
            } else if (item.has("value")) {
                values.set(item.path("name").asText(), item.get("value"));
            }
        }
        return values;
    }

    @Override
    public void stop() {
        plugin.stop();
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
