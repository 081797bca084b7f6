/*
 * 替身（stand-in）：代替 Halo 的 ReactiveExtensionClient，惰性地调用同一个内存存储
 * （MemoryExtensionClient），只实现插件调用的方法，其余抛出 UnsupportedOperationException。
 */
package stubs.halo;

import java.util.Comparator;
import java.util.function.Predicate;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.extension.Extension;
import run.halo.app.extension.GroupVersionKind;
import run.halo.app.extension.JsonExtension;
import run.halo.app.extension.ListOptions;
import run.halo.app.extension.ListResult;
import run.halo.app.extension.PageRequest;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.Unstructured;
import run.halo.app.extension.Watcher;
import run.halo.app.extension.index.IndexedQueryEngine;

@Component
public class MemoryReactiveExtensionClient implements ReactiveExtensionClient {

    private final MemoryExtensionClient client;

    public MemoryReactiveExtensionClient(MemoryExtensionClient client) {
        this.client = client;
    }

    @Override
    public <E extends Extension> Flux<E> list(Class<E> type, Predicate<E> predicate, Comparator<E> comparator) {
        return Flux.defer(() -> Flux.fromIterable(client.list(type, predicate, comparator)));
    }

    @Override
    public <E extends Extension> Flux<E> listAll(Class<E> type, ListOptions options, Sort sort) {
        // The shared client's listAll ignores the sort and label selectors, unlike Halo, which
        // applies both.
        return Flux.defer(() -> Flux.fromIterable(client.listAll(type, options, sort)));
    }

    @Override
    public <E extends Extension> Mono<E> fetch(Class<E> type, String name) {
        return Mono.defer(() -> Mono.justOrEmpty(client.fetch(type, name)));
    }

    @Override
    public <E extends Extension> Mono<E> create(E extension) {
        return Mono.fromCallable(() -> client.createAndGet(extension));
    }

    @Override
    public <E extends Extension> Mono<E> update(E extension) {
        return Mono.fromCallable(() -> client.updateAndGet(extension));
    }

    @Override
    public <E extends Extension> Mono<E> delete(E extension) {
        // Deletion removes the object at once through the shared client, whereas Halo only marks
        // it with a deletion timestamp.
        return Mono.fromCallable(() -> client.deleteAndGet(extension));
    }

    @Override
    public <E extends Extension> Mono<ListResult<E>> list(Class<E> type, Predicate<E> predicate,
        Comparator<E> comparator, int page, int size) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <E extends Extension> Mono<ListResult<E>> listBy(Class<E> type, ListOptions options, PageRequest page) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Mono<Unstructured> fetch(GroupVersionKind gvk, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <E extends Extension> Mono<E> get(Class<E> type, String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Mono<JsonExtension> getJsonExtension(GroupVersionKind gvk, String name) {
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
