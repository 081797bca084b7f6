/*
 * 替身（stand-in）：代替 Halo 2.x 宿主，只做宿主对本插件的那部分工作：提供插件要的 Bean（扩展客户端、
 * SchemeManager、外部地址、PluginContext），把每个 CustomEndpoint 挂到 /apis/{group}/{version}，
 * 按 reverseProxy.yaml 提供插件的静态文件。它不是 Halo。
 */
package stubs.halo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pf4j.RuntimeMode;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.autoconfigure.http.codec.CodecsAutoConfiguration;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.autoconfigure.web.reactive.HttpHandlerAutoConfiguration;
import org.springframework.boot.autoconfigure.web.reactive.ReactiveWebServerFactoryAutoConfiguration;
import org.springframework.boot.autoconfigure.web.reactive.WebFluxAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpRequest;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.RouterFunctions;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.yaml.snakeyaml.Yaml;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.extension.Scheme;
import run.halo.app.extension.SchemeManager;
import run.halo.app.extension.index.IndexSpecs;
import run.halo.app.infra.ExternalUrlSupplier;
import run.halo.app.plugin.PluginContext;

@SpringBootConfiguration
@ImportAutoConfiguration({PropertyPlaceholderAutoConfiguration.class, JacksonAutoConfiguration.class,
    CodecsAutoConfiguration.class, ReactiveWebServerFactoryAutoConfiguration.class, HttpHandlerAutoConfiguration.class,
    WebFluxAutoConfiguration.class})
@ComponentScan({"stubs.halo", "site.melvitro.linksSubmit"})
public class HaloStandIn {

    public static void main(String[] args) {
        SpringApplication.run(HaloStandIn.class, args);
    }

    /**
     * 读取插件的 plugin.yaml
     */
    static Map<String, Object> pluginManifest() throws IOException {
        try (InputStream in = new ClassPathResource("plugin.yaml").getInputStream()) {
            return new Yaml().load(in);
        }
    }

    @Bean
    @SuppressWarnings("unchecked")
    PluginContext pluginContext() throws IOException {
        Map<String, Object> pluginManifest = pluginManifest();
        Map<String, Object> metadata = (Map<String, Object>) pluginManifest.get("metadata");
        Map<String, Object> spec = (Map<String, Object>) pluginManifest.get("spec");
        // Runtime mode is fixed at DEPLOYMENT here, while Halo takes it from its own plugin
        // runtime mode setting.
        return PluginContext.builder()
            .name((String) metadata.get("name"))
            .version(String.valueOf(spec.get("version")))
            .configMapName((String) spec.get("configMapName"))
            .runtimeMode(RuntimeMode.DEPLOYMENT)
            .build();
    }

    @Bean
    ExternalUrlSupplier externalUrlSupplier(@Value("${halo.external-url:http://localhost:8090}") String externalUrl)
        throws MalformedURLException {
        URL url = URI.create(externalUrl).toURL();
        return new ExternalUrlSupplier() {
            @Override
            public URI get() {
                return URI.create(externalUrl);
            }

            @Override
            public URL getURL(HttpRequest request) {
                return url;
            }

            @Override
            public URL getRaw() {
                return url;
            }
        };
    }

    @Bean
    SchemeManager schemeManager() {
        List<Scheme> schemes = new CopyOnWriteArrayList<>();
        return new SchemeManager() {
            @Override
            public void register(Scheme scheme) {
                schemes.add(scheme);
            }

            // The IndexSpecs consumer is never called here, so no indexes are declared, whereas
            // Halo's scheme manager runs it to build the scheme's indexes.
            @Override
            public void register(Scheme scheme, java.util.function.Consumer<IndexSpecs> specsConsumer) {
                schemes.add(scheme);
            }

            @Override
            public void unregister(Scheme scheme) {
                schemes.remove(scheme);
            }

            @Override
            public List<Scheme> schemes() {
                return schemes;
            }
        };
    }

    /**
     * 插件的接口与静态文件
     */
    @Bean
    @SuppressWarnings("unchecked")
    RouterFunction<ServerResponse> pluginRoutes(List<CustomEndpoint> endpoints, PluginContext pluginContext)
        throws IOException {
        RouterFunctions.Builder builder = RouterFunctions.route();
        for (CustomEndpoint endpoint : endpoints) {
            String prefix = "/apis/" + endpoint.groupVersion().group() + "/" + endpoint.groupVersion().version();
            builder.add(RouterFunctions.nest(RequestPredicates.path(prefix), endpoint.endpoint()));
        }
        try (InputStream in = new ClassPathResource("extensions/reverseProxy.yaml").getInputStream()) {
            Map<String, Object> reverseProxy = new Yaml().load(in);
            for (Map<String, Object> rule : (List<Map<String, Object>>) reverseProxy.get("rules")) {
                String directory = (String) ((Map<String, Object>) rule.get("file")).get("directory");
                builder.add(RouterFunctions.resources("/plugins/" + pluginContext.getName() + "/assets" + rule.get("path"),
                    new ClassPathResource(directory + "/")));
            }
        }
        return builder.build();
    }
}
