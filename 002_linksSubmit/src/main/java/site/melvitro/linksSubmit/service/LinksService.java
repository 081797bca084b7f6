/*
 * Contract for reading and writing Link resources and listing link groups; a Link can be created
 * directly or built from a submitted LinkStorage record, and lookups go by URL.
 */
package site.melvitro.linksSubmit.service;

import java.util.List;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import site.melvitro.linksSubmit.entity.LinkGroupVO;
import site.melvitro.linksSubmit.scheme.Link;
import site.melvitro.linksSubmit.scheme.LinkStorage;

public interface LinksService {

    Mono<Link> fetchByUrl(String url);

    Mono<Link> create(Link link);

    Mono<Link> create(LinkStorage linkStorage);

    Flux<LinkGroupVO> listGroup();

    Mono<List<Link>> list();

    Mono<Link> delete(Link link);

    Mono<Link> update(Link link);
}
