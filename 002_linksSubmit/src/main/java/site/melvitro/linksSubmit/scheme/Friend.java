/*
 * Halo extension of kind Friend in the friend.moony.la group, version v1alpha1, with a spec
 * describing a site and its submission state plus a status. Lombok generates accessors, and
 * equality that includes the AbstractExtension fields. Each nested enum holds a single constant:
 * SUBMITTED for the submission state and OK for the status type.
 */
package site.melvitro.linksSubmit.scheme;

import lombok.Data;
import lombok.EqualsAndHashCode;

import run.halo.app.extension.AbstractExtension;
import run.halo.app.extension.GVK;

/**
 * 朋友圈插件的朋友，兼容 Friends 插件时创建
 */
@Data
@EqualsAndHashCode(callSuper = true)
@GVK(group = "friend.moony.la", version = "v1alpha1", kind = "Friend", plural = "friends", singular = "friend")
public class Friend extends AbstractExtension {

    /**
     * Site details, admin mail and submission state of the friend.
     */
    private Spec spec;

    /**
     * Status code and type for the friend.
     */
    private Status status;

    /**
     * 朋友内容
     */
    @Data
    public static class Spec {
        /**
         * 网站图标
         */
        private String logo;
        /**
         * 站长邮箱
         */
        private String adminEmail;
        /**
         * 网站名称
         */
        private String displayName;
        /**
         * 网站描述
         */
        private String description;
        /**
         * 网站地址
         */
        private String link;
        /**
         * RSS 地址
         */
        private String rssUrl;
        /**
         * 是否自己提交
         */
        private Boolean selfSubmitted;
        /**
         * 提交状态
         */
        private SubmittedType submittedType;
        /**
         * 原因
         */
        private String reason;

        /**
         * 提交状态
         */
        public enum SubmittedType {
            /**
             * 已提交，等待审核
             */
            SUBMITTED
        }
    }

    /**
     * 朋友状态
     */
    @Data
    public static class Status {
        /**
         * 状态码
         */
        private Integer code;
        /**
         * 状态类型
         */
        private StatusType statusType;

        /**
         * 状态类型
         */
        public enum StatusType {
            /**
             * 正常
             */
            OK
        }
    }
}
