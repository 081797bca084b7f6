/*
 * Contract for request handlers: each method except cleanLinks maps a WebFlux ServerRequest to a
 * deferred ServerResponse, while cleanLinks takes no request and returns nothing.
 */
package site.melvitro.linksSubmit.service;

import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

public interface LinksSubmitService {

    Mono<ServerResponse> createByAuto(ServerRequest request);

    Mono<ServerResponse> check(ServerRequest request);

    Mono<ServerResponse> linkGroups(ServerRequest request);

    void cleanLinks();

    Mono<ServerResponse> sendEmail(ServerRequest request);

    Mono<ServerResponse> sendVerifyCode(ServerRequest request);

    Mono<ServerResponse> captcha(ServerRequest request);
}
