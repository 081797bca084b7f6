/*
 * Reads and writes Link resources and lists LinkGroups through the reactive extension client. A
 * Link built from a LinkStorage record takes the record's fields and falls back to the configured
 * default group. Its annotations are merged from configuration plus the submitter's page URL,
 * email and RSS URL. Link names are the 16-character MD5 hex of the URL's domain, matching
 * LinkStorage naming, so fetchByUrl finds a Link created from a record with the same domain.
 * Create, update and delete pass through an Unstructured map and convert the result back to Link.
 */
package site.melvitro.linksSubmit.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.crypto.digest.MD5;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import run.halo.app.extension.Metadata;
import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.Unstructured;

import site.melvitro.linksSubmit.config.LinksSubmitConfig;
import site.melvitro.linksSubmit.entity.LinkGroupVO;
import site.melvitro.linksSubmit.scheme.Link;
import site.melvitro.linksSubmit.scheme.LinkGroup;
import site.melvitro.linksSubmit.scheme.LinkStorage;
import site.melvitro.linksSubmit.service.LinksService;
import site.melvitro.linksSubmit.utils.CommonUtil;
import site.melvitro.linksSubmit.utils.LinksUtil;
import site.melvitro.linksSubmit.utils.PluginCacheManager;

@Service
public class LinksServiceImpl implements LinksService {

    private final ReactiveExtensionClient client;
    private final CommonUtil commonUtil;
    /**
     * Shared with Unstructured and used for every Link-to-Map conversion and back.
     */
    private final ObjectMapper objectMapper = Unstructured.OBJECT_MAPPER;

    private final PluginCacheManager pluginCacheManager;

    @Override
    public Mono<Link> fetchByUrl(String url) {
        String name = MD5.create().digestHex16(LinksUtil.getDomain(url));
        return client.fetch(Link.class, name);
    }

    @Override
    public Mono<Link> create(Link link) {
        return createByUnstructured(link);
    }

    @Override
    public Mono<Link> create(LinkStorage linkStorage) {
        // Read once per call; it supplies the default group and the base annotations below.
        LinksSubmitConfig config = pluginCacheManager.getConfig();
        Link link = new Link();
        Link.LinkSpec spec = new Link.LinkSpec();
        spec.setUrl(linkStorage.getUrl());
        spec.setDisplayName(linkStorage.getDisplayName());
        spec.setDescription(linkStorage.getDescription());
        spec.setLogo(linkStorage.getLogo());
        // isEmpty treats null and an empty string alike, so either one falls back to the
        // configured group name.
        if (ObjectUtil.isEmpty(linkStorage.getGroupName())) {
            spec.setGroupName(config.getBasicSetting().getGroupName());
        } else {
            spec.setGroupName(linkStorage.getGroupName());
        }


        Metadata metadata = new Metadata();
        // Same name as the LinkStorage for this domain, so a second Link for the same domain
        // targets a name that already exists.
        String name = MD5.create().digestHex16(LinksUtil.getDomain(linkStorage.getUrl()));
        metadata.setName(name);
        metadata.setCreationTimestamp(Instant.now());
        List<Map<String, String>> annotationsList = config.getAdvancedSetting().getAnnotationsList();
        Map<String, String> annotations = commonUtil.combineMaps(annotationsList);
        // Submitter values are put after the configured annotations, so a configured key such as
        // email is overwritten; empty values are skipped and leave any configured value in place.
        if (ObjectUtil.isNotEmpty(linkStorage.getLinkPageUrl())) {
            annotations.put("linkPageUrl", linkStorage.getLinkPageUrl());
        }
        if (ObjectUtil.isNotEmpty(linkStorage.getEmail())) {
            annotations.put("email", linkStorage.getEmail());
        }
        if (ObjectUtil.isNotEmpty(linkStorage.getRssUrl())) {
            annotations.put("rssUrl", linkStorage.getRssUrl());
        }
        metadata.setAnnotations(annotations);

        link.setMetadata(metadata);
        link.setSpec(spec);

        return createByUnstructured(link);
    }

    @Override
    public Flux<LinkGroupVO> listGroup() {
        // Lists all groups with no paging and sorts them by order, ascending, after mapping; the
        // sort gathers the whole list before the first element is emitted.
        return client.list(LinkGroup.class, null, null)
            .map(LinkGroupVO::from)
            .sort(Comparator.comparing(LinkGroupVO::getOrder));
    }

    private Mono<Link> createByUnstructured(Link link) {
        // 转换并创建
        Map<String, Object> extensionMap = objectMapper.convertValue(link, Map.class);
        Unstructured extension = new Unstructured(extensionMap);

        return client.create(extension).flatMap(unstructured -> {
            Link linkNew = objectMapper.convertValue(unstructured, Link.class);
            return Mono.just(linkNew);
        });
    }

    @Override
    public Mono<List<Link>> list() {
        // Collects every Link into one list; an empty store yields an empty list, not an empty
        // Mono.
        return client.list(Link.class, null, null).collectList();
    }

    @Override
    public Mono<Link> delete(Link link) {
        return deleteByUnstructured(link);
    }

    private Mono<Link> deleteByUnstructured(Link link) {
        // 转换并删除
        Map<String, Object> extensionMap = objectMapper.convertValue(link, Map.class);
        Unstructured extension = new Unstructured(extensionMap);
        // The Unstructured built from the Link's metadata identifies what to delete; the emitted
        // value is the deleted resource converted back to a Link.
        return client.delete(extension).flatMap(unstructured -> {
            Link linkDel = objectMapper.convertValue(unstructured, Link.class);
            return Mono.just(linkDel);
        });
    }

    @Override
    public Mono<Link> update(Link link) {
        Map<String, Object> extensionMap = objectMapper.convertValue(link, Map.class);
        Unstructured extension = new Unstructured(extensionMap);
        // The Link's metadata, including its name, is sent as it is; the returned value is the
        // stored result mapped back to a Link.
        return client.update(extension).flatMap(unstructured -> {
            Link linkNew = objectMapper.convertValue(unstructured, Link.class);
            return Mono.just(linkNew);
        });
    }

    public LinksServiceImpl(ReactiveExtensionClient client, CommonUtil commonUtil,
        PluginCacheManager pluginCacheManager) {
        this.client = client;
        this.commonUtil = commonUtil;
        this.pluginCacheManager = pluginCacheManager;
    }
}
