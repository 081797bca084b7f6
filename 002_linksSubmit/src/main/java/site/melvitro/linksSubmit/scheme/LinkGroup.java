/*
 * Halo extension of kind LinkGroup in core.halo.run, version v1alpha1, holding a display name and
 * an integer priority used for ordering.
 */
package site.melvitro.linksSubmit.scheme;

import lombok.Data;
import lombok.EqualsAndHashCode;

import run.halo.app.extension.AbstractExtension;
import run.halo.app.extension.GVK;

/**
 * 友链插件的链接分组
 */
@Data
@EqualsAndHashCode(callSuper = true)
@GVK(group = "core.halo.run", version = "v1alpha1", kind = "LinkGroup", plural = "linkgroups", singular = "linkgroup")
public class LinkGroup extends AbstractExtension {

    /**
     * LinkGroupVO.from copies displayName and priority from this spec.
     */
    private LinkGroupSpec spec;

    /**
     * 分组内容
     */
    @Data
    public static class LinkGroupSpec {
        /**
         * 分组名称
         */
        private String displayName;
        /**
         * 排序
         */
        private Integer priority;
    }
}
