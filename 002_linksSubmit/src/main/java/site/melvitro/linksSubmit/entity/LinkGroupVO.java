/*
 * View of a link group offered as a choice in the submission form, built from a LinkGroup
 * extension.
 */
package site.melvitro.linksSubmit.entity;

import lombok.Data;

import site.melvitro.linksSubmit.scheme.LinkGroup;

/**
 * 表单中可选的友链分组
 */
@Data
public class LinkGroupVO {
    /**
     * 分组id（metadata.name）
     */
    private String groupId;
    /**
     * 分组名称
     */
    private String displayName;
    /**
     * 排序（分组的 priority）
     */
    private Integer order;
    /**
     * 是否默认选中
     */
    private boolean selected;

    /**
     * Copies the metadata name, display name and priority; selected stays false for the caller to
     * set.
     */
    public static LinkGroupVO from(LinkGroup linkGroup) {
        LinkGroupVO linkGroupVO = new LinkGroupVO();
        linkGroupVO.setGroupId(linkGroup.getMetadata().getName());
        linkGroupVO.setDisplayName(linkGroup.getSpec().getDisplayName());
        linkGroupVO.setOrder(linkGroup.getSpec().getPriority());
        return linkGroupVO;
    }
}
