/*
 * Stores submitted link records as LinkStorage resources named by a 16-character MD5 hex of the
 * URL's domain. Because of this naming, fetch, create and delete for URLs with the same domain all
 * address one resource. Deletion waits until the record can no longer be fetched.
 */
package site.melvitro.linksSubmit.service.impl;

import cn.hutool.crypto.digest.MD5;

import java.time.Duration;
import java.time.Instant;

import org.springframework.retry.RetryException;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;
import reactor.util.retry.Retry;

import run.halo.app.extension.Metadata;
import run.halo.app.extension.ReactiveExtensionClient;

import site.melvitro.linksSubmit.scheme.LinkStorage;
import site.melvitro.linksSubmit.service.LinkStorageService;
import site.melvitro.linksSubmit.utils.LinksUtil;

@Service
public class LinkStorageServiceImpl implements LinkStorageService {

    private final ReactiveExtensionClient client;

    @Override
    public Mono<LinkStorage> fetchByUrl(String url) {
        // Same naming as create, so a URL whose domain was never stored yields an empty Mono.
        String name = MD5.create().digestHex16(LinksUtil.getDomain(url));
        return client.fetch(LinkStorage.class, name);
    }

    @Override
    public Mono<LinkStorage> create(LinkStorage linkStorage) {
        Metadata metadata = new Metadata();
        String name = MD5.create().digestHex16(LinksUtil.getDomain(linkStorage.getUrl()));
        metadata.setName(name);
        metadata.setCreationTimestamp(Instant.now());
        linkStorage.setMetadata(metadata);
        return client.create(linkStorage);
    }

    @Override
    public Mono<Void> delete(String url) {
        // After the delete, the record is fetched again; if it is still present, a RetryException
        // is raised and retried up to 10 times 100 ms apart, about one second in all. Once those
        // retries run out the retry error propagates. An absent record, or an empty first fetch,
        // completes normally.
        return fetchByUrl(url)
            .flatMap(linkStorage -> client.delete(linkStorage)
                .flatMap(deleted -> fetchByUrl(url)
                    .flatMap(s -> Mono.error(() -> new RetryException("请检查是否已经删除，如果已经删除，请等待一段时间后重试")))
                    .retryWhen(
                        Retry.fixedDelay(10, Duration.ofMillis(100))
                            .filter(t -> t instanceof RetryException)
                    )
                )
            )
            .then();
    }

    public LinkStorageServiceImpl(ReactiveExtensionClient client) {
        this.client = client;
    }
}
