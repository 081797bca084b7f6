package site.melvitro.linksSubmit.scheme;

import lombok.Data;
import lombok.EqualsAndHashCode;

import run.halo.app.extension.AbstractExtension;
import run.halo.app.extension.GVK;

/**
 * 待审核的友链提交记录，也是提交、审核、发送邮件与验证码接口的请求体
 */
@Data
@EqualsAndHashCode(callSuper = true)
@GVK(group = "linksSubmit.melvitro.site", version = "v1alpha1", kind = "LinkStorage", plural = "linkstorages",
        singular = "linkstorage")
public class LinkStorage extends AbstractExtension {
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
     * 邮箱地址
     */
    private String email;
    /**
     * RSS 地址
     */
    private String rssUrl;
    /**
     * 友链页面地址
     */
    private String linkPageUrl;
    /**
     * 友链分组名称
     */
    private String groupName;
    /**
     * 是否已验证友链页面
     */
    private Boolean checked;
}
