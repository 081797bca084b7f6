/*
 * Contract for storing submitted link records and addressing them by URL: fetch, create and
 * delete.
 */
package site.melvitro.linksSubmit.service;

import reactor.core.publisher.Mono;

import site.melvitro.linksSubmit.scheme.LinkStorage;

public interface LinkStorageService {

    Mono<LinkStorage> fetchByUrl(String url);
    Mono<LinkStorage> create(LinkStorage linkStorage);
    Mono<Void> delete(String url);
}
