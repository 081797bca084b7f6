package site.melvitro.linksSubmit.service;

import reactor.core.publisher.Mono;

import site.melvitro.linksSubmit.scheme.Friend;
import site.melvitro.linksSubmit.scheme.LinkStorage;

public interface FriendService {

    /**
     * 通过 rss 链接判断是否存在朋友
     *
     * @param rssUrl 输入的 rss 链接
     * @return 存在的个数
     */
    Mono<Integer> isFriend(String rssUrl);

    Mono<Friend> getFriendByRssUrl(String rssUrl);

    /**
     * Returns the friend already stored under the same RSS URL; otherwise creates one that waits
     * for review.
     */
    Mono<Friend> createFriendByLinkStorage(LinkStorage linkStorage);

}
