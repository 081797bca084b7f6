/*
 * Halo extension of kind Link in core.halo.run, version v1alpha1, whose spec holds the site
 * address, name, description, logo and the metadata name of its group.
 */
package site.melvitro.linksSubmit.scheme;

import lombok.Data;
import lombok.EqualsAndHashCode;

import run.halo.app.extension.AbstractExtension;
import run.halo.app.extension.GVK;

/**
 * 友链插件的链接，以 Unstructured 读写
 */
@Data
@EqualsAndHashCode(callSuper = true)
@GVK(group = "core.halo.run", version = "v1alpha1", kind = "Link", plural = "links", singular = "link")
public class Link extends AbstractExtension {

    /**
     * The group is referenced by the LinkGroup metadata name, not by its display name.
     */
    private LinkSpec spec;

    /**
     * 链接内容
     */
    @Data
    public static class LinkSpec {
        /**
         * 网站地址
         */
        private String url;
        /**
         * 网站名称
         */
        private String displayName;
        /**
         * 网站描述
         */
        private String description;
        /**
         * 网站图标
         */
        private String logo;
        /**
         * 分组名称（分组的 metadata.name）
         */
        private String groupName;
    }
}
