/*
 * 替身（stand-in）：代替 Halo 的 ExtensionClient。扩展以 JSON 存于内存，按 apiVersion/kind 与名称索引，
 * 只实现插件调用的方法，其余抛出 UnsupportedOperationException。
 */
package stubs.halo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

import run.halo.app.extension.Extension;
import run.halo.app.extension.ExtensionClient;
import run.halo.app.extension.GVK;
import run.halo.app.extension.GroupVersionKind;
import run.halo.app.extension.ListOptions;
import run.halo.app.extension.ListResult;
import run.halo.app.extension.PageRequest;
import run.halo.app.extension.Scheme;
import run.halo.app.extension.Unstructured;
import run.halo.app.extension.Watcher;
import run.halo.app.extension.index.IndexedQueryEngine;
import run.halo.app.extension.index.query.SimpleQuery;

@Component
public class MemoryExtensionClient implements ExtensionClient {

    private static final ObjectMapper MAPPER = Unstructured.OBJECT_MAPPER;

    private final Map<String, Map<String, ObjectNode>> store = new ConcurrentHashMap<>();

    static String key(Class<? extends Extension> type) {
        GVK gvk = Scheme.getGvkFromType(type);
        return (gvk.group().isEmpty() ? "" : gvk.group() + "/") + gvk.version() + "/" + gvk.kind();
    }

    private Map<String, ObjectNode> kind(String key) {
        return store.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
    }

    /**
     * 把扩展转为 JSON（apiVersion 与 kind 由扩展自身给出）
     */
    private static ObjectNode toNode(Extension extension) {
        return MAPPER.valueToTree(extension);
    }

    @SuppressWarnings("unchecked")
    static <E extends Extension> E toExtension(JsonNode node, Class<E> type) {
        if (type == Unstructured.class) {
            return (E) new Unstructured(MAPPER.convertValue(node, Map.class));
        }
        try {
            return MAPPER.treeToValue(node, type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nodeKey(JsonNode node) {
        return node.path("apiVersion").asText() + "/" + node.path("kind").asText();
    }

    /**
     * 直接放入一个 JSON 扩展（启动时加载 YAML 用），已存在则覆盖
     */
    public void put(ObjectNode node) {
        ObjectNode metadata = node.with("metadata");
        if (!metadata.has("version")) {
            metadata.put("version", 0);
        }
        kind(nodeKey(node)).put(metadata.path("name").asText(), node);
    }

    /**
     * 按 apiVersion/kind 读取原始 JSON
     */
    public Optional<ObjectNode> raw(String apiVersionKind, String name) {
        return Optional.ofNullable(kind(apiVersionKind).get(name));
    }

    @Override
    public <E extends Extension> List<E> list(Class<E> type, Predicate<E> predicate, Comparator<E> comparator) {
        List<E> result = new ArrayList<>();
        for (ObjectNode node : kind(key(type)).values()) {
            E extension = toExtension(node, type);
            if (predicate == null || predicate.test(extension)) {
                result.add(extension);
            }
        }
        if (comparator != null) {
            result.sort(comparator);
        }
        return result;
    }

    @Override
    public <E extends Extension> List<E> listAll(Class<E> type, ListOptions options, Sort sort) {
        // Only a single equality field selector is honoured here, and the Sort argument and any
        // label selector are ignored, while Halo's client supports other queries, label selectors
        // and sorting.
        if (options == null || options.getFieldSelector() == null) {
            return list(type, null, null);
        }
        if (!(options.getFieldSelector().query() instanceof SimpleQuery query)) {
            throw new UnsupportedOperationException("only equal field queries");
        }
        String pointer = "/" + query.getFieldName().replace('.', '/');
        List<E> result = new ArrayList<>();
        for (ObjectNode node : kind(key(type)).values()) {
            JsonNode value = node.at(pointer);
            if (!value.isMissingNode() && value.asText().equals(query.getValue())) {
                result.add(toExtension(node, type));
            }
        }
        return result;
    }

    @Override
    public <E extends Extension> Optional<E> fetch(Class<E> type, String name) {
        return Optional.ofNullable(kind(key(type)).get(name)).map(node -> toExtension(node, type));
    }

    @Override
    public <E extends Extension> void create(E extension) {
        createAndGet(extension);
    }

    @SuppressWarnings("unchecked")
    <E extends Extension> E createAndGet(E extension) {
        ObjectNode node = toNode(extension);
        ObjectNode metadata = node.with("metadata");
        String name = metadata.path("name").asText("");
        if (name.isEmpty()) {
            name = metadata.path("generateName").asText("") + UUID.randomUUID().toString().substring(0, 8);
            metadata.put("name", name);
        }
        metadata.put("version", 1);
        if (!metadata.hasNonNull("creationTimestamp")) {
            metadata.put("creationTimestamp", Instant.now().toString());
        }
        if (kind(nodeKey(node)).putIfAbsent(name, node) != null) {
            throw new IllegalStateException("Extension " + nodeKey(node) + "/" + name + " already exists");
        }
        return (E) toExtension(node, extension.getClass());
    }

    @Override
    public <E extends Extension> void update(E extension) {
        updateAndGet(extension);
    }

    @SuppressWarnings("unchecked")
    <E extends Extension> E updateAndGet(E extension) {
        ObjectNode node = toNode(extension);
        ObjectNode metadata = node.with("metadata");
        String name = metadata.path("name").asText();
        ObjectNode old = kind(nodeKey(node)).get(name);
        if (old == null) {
            throw new IllegalStateException("Extension " + nodeKey(node) + "/" + name + " not found");
        }
        // The new version is the stored copy's version plus one, and the incoming version is never
        // compared, so a stale update simply overwrites; Halo rejects a version mismatch with an
        // optimistic locking error.
        metadata.put("version", old.path("metadata").path("version").asLong() + 1);
        kind(nodeKey(node)).put(name, node);
        return (E) toExtension(node, extension.getClass());
    }

    @Override
    public <E extends Extension> void delete(E extension) {
        deleteAndGet(extension);
    }

    @SuppressWarnings("unchecked")
    <E extends Extension> E deleteAndGet(E extension) {
        ObjectNode node = toNode(extension);
        // Removal here is immediate, while Halo's delete only sets a deletion timestamp and
        // removes the object later, once its finalizers are cleared.
        ObjectNode removed = kind(nodeKey(node)).remove(node.path("metadata").path("name").asText());
        return removed == null ? null : (E) toExtension(removed, extension.getClass());
    }

    @Override
    public <E extends Extension> ListResult<E> list(Class<E> type, Predicate<E> predicate, Comparator<E> comparator,
        int page, int size) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <E extends Extension> ListResult<E> listBy(Class<E> type, ListOptions options, PageRequest page) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<Unstructured> fetch(GroupVersionKind gvk, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IndexedQueryEngine indexedQueryEngine() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void watch(Watcher watcher) {
        throw new UnsupportedOperationException();
    }
}
