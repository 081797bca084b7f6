/*
 * Looks up and creates Friend resources through the reactive extension client, matching on the
 * spec.rssUrl field. createFriendByLinkStorage returns the first Friend whose RSS URL equals the
 * record's. Otherwise it builds a new self-submitted Friend, awaiting review, from the LinkStorage
 * fields. New Friends are converted to a Map with the shared object mapper and sent as an
 * Unstructured resource. The created resource is then converted back to a Friend.
 */
package site.melvitro.linksSubmit.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.extension.ListOptions;
import run.halo.app.extension.Metadata;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.Unstructured;
import run.halo.app.extension.index.query.Query;
import run.halo.app.extension.index.query.QueryFactory;
import run.halo.app.extension.router.selector.FieldSelector;

import site.melvitro.linksSubmit.scheme.Friend;
import site.melvitro.linksSubmit.scheme.LinkStorage;
import site.melvitro.linksSubmit.service.FriendService;

@Service
public class FriendServiceImpl implements FriendService {

    private final ReactiveExtensionClient client;

    /**
     * Shared with Unstructured and used for both directions of the Friend and Map conversion.
     */
    private final ObjectMapper objectMapper = Unstructured.OBJECT_MAPPER;

    /**
     * 判断是否是朋友
     *
     * @param rssUrl 输入的 rss 链接
     * @return 返回查询的个数
     */
    @Override
    public Mono<Integer> isFriend(String rssUrl) {
        ListOptions listOptions = new ListOptions();
        // Exact string equality, so "a/feed" and "a/feed/" do not match each other.
        Query query = QueryFactory.equal("spec.rssUrl", rssUrl);
        listOptions.setFieldSelector(FieldSelector.of(query));
        // Counts every match with no sort or paging and narrows the long count to int; zero means
        // no Friend has this RSS URL.
        return client.listAll(Friend.class, listOptions, null).count().map(Long::intValue);
    }

    /**
     * 通过 rss 链接获取朋友
     *
     * @param rssUrl 输入的 rss 链接
     * @return 返回查询到的第一个朋友
     */
    @Override
    public Mono<Friend> getFriendByRssUrl(String rssUrl) {
        ListOptions listOptions = new ListOptions();
        Query query = QueryFactory.equal("spec.rssUrl", rssUrl);
        listOptions.setFieldSelector(FieldSelector.of(query));
        Flux<Friend> friendFlux = client.listAll(Friend.class, listOptions, null);
        // next() takes the first emitted Friend and completes empty when none match, which is what
        // lets the caller fall through to creation.
        return friendFlux.next();
    }

    /**
     * 通过提交记录创建朋友，已存在则直接返回
     *
     * @param linkStorage 输入参数
     * @return 返回已存在或新建的朋友
     */
    @Override
    public Mono<Friend> createFriendByLinkStorage(LinkStorage linkStorage) {
        // createFriend(linkStorage) is evaluated as soon as this method is called, so a Friend
        // object is built even when one already exists; its Mono is only subscribed when the
        // lookup comes back empty.
        return getFriendByRssUrl(linkStorage.getRssUrl())
                .flatMap(friendHas -> Mono.just(friendHas))
                .switchIfEmpty(createFriend(linkStorage));
    }

    private Mono<Friend> createFriend(LinkStorage linkStorage) {
        Friend friend = new Friend();
        Metadata metadata = new Metadata();
        // Only a prefix is given, so the final name is generated when the resource is created.
        metadata.setGenerateName("friend-");
        Friend.Spec spec = getSpec(linkStorage);
        Friend.Status status = new Friend.Status();
        // New Friends start with status code 200 and type OK, while the spec below marks them as
        // self-submitted and awaiting review.
        status.setCode(200);
        status.setStatusType(Friend.Status.StatusType.OK);

        friend.setMetadata(metadata);
        friend.setSpec(spec);
        friend.setStatus(status);
        return createByUnstructured(friend);

    }

    private static Friend.Spec getSpec(LinkStorage linkStorage) {
        Friend.Spec spec = new Friend.Spec();
        spec.setLogo(linkStorage.getLogo());
        spec.setAdminEmail(linkStorage.getEmail());
        spec.setDisplayName(linkStorage.getDisplayName());
        spec.setDescription(linkStorage.getDescription());
        spec.setLink(linkStorage.getUrl());
        spec.setRssUrl(linkStorage.getRssUrl());
        // 是否自己提交的
        spec.setSelfSubmitted(true);
        // 提交的状态
        spec.setSubmittedType(Friend.Spec.SubmittedType.SUBMITTED);
        // 原因
        spec.setReason("等待审核");

        return spec;
    }

    private Mono<Friend> createByUnstructured(Friend friend) {
        // 转换并创建
        Map<String, Object> extensionMap = objectMapper.convertValue(friend, Map.class);
        Unstructured extension = new Unstructured(extensionMap);
        return client.create(extension).flatMap(unstructured -> {
            Friend friendNew = objectMapper.convertValue(unstructured, Friend.class);
            return Mono.just(friendNew);
        });
    }

    public FriendServiceImpl(ReactiveExtensionClient client) {
        this.client = client;
    }
}
