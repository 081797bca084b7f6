/*
 * Kinds of notification mail, each with a fixed subject and an opening phrase; getHtml builds the
 * body from a LinkStorage, the site host and the plugin settings.
 */
package site.melvitro.linksSubmit.enums;

import cn.hutool.core.util.StrUtil;

import site.melvitro.linksSubmit.config.LinksSubmitConfig;
import site.melvitro.linksSubmit.scheme.LinkStorage;

/**
 * 邮件通知类型
 */
public enum NotificationType {
    /**
     * 通知管理员：友链已直接发布
     */
    CREATE("新友链已发布通知", "有新的友链已自动发布到"),
    /**
     * 通知管理员：友链等待审核
     */
    AUDIT("新友链待审核通知", "有新的友链申请等待审核，站点"),
    /**
     * 通知申请人：友链已审核通过
     */
    AUDITED("友链申请审核通过通知", "您的友链申请已审核通过，站点");

    /**
     * 邮件主题
     */
    private final String subject;
    /**
     * 邮件正文开头
     */
    private final String title;

    /**
     * subject becomes the mail subject; title opens the first paragraph and is followed by the
     * site host.
     */
    NotificationType(String subject, String title) {
        this.subject = subject;
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * 生成邮件正文：列出友链的各项信息与站点
     *
     * @param linkStorage 友链信息
     * @param siteHost 本站主机名
     * @param linksSubmitConfig 插件配置
     * @return HTML 正文
     */
    public String getHtml(LinkStorage linkStorage, String siteHost, LinksSubmitConfig linksSubmitConfig) {
        // The site info line from the basic settings closes the mail; a null value becomes an
        // empty paragraph.
        String siteInfo = linksSubmitConfig.getBasicSetting().getSiteInfo();
        // Each field is wrapped with nullToEmpty, so missing values render as blank list items
        // rather than "null"; for AUDIT the first line reads the AUDIT title, a space, the host
        // and a full-width colon.
        return "<div>" + "\n" +
            "<p>" + title + " " + siteHost + "：</p>" + "\n" +
            "<ul>" + "\n" +
            "<li>网站名称：" + StrUtil.nullToEmpty(linkStorage.getDisplayName()) + "</li>" + "\n" +
            "<li>网站地址：" + StrUtil.nullToEmpty(linkStorage.getUrl()) + "</li>" + "\n" +
            "<li>网站图标：" + StrUtil.nullToEmpty(linkStorage.getLogo()) + "</li>" + "\n" +
            "<li>网站描述：" + StrUtil.nullToEmpty(linkStorage.getDescription()) + "</li>" + "\n" +
            "<li>友链分组：" + StrUtil.nullToEmpty(linkStorage.getGroupName()) + "</li>" + "\n" +
            "<li>友链页面：" + StrUtil.nullToEmpty(linkStorage.getLinkPageUrl()) + "</li>" + "\n" +
            "<li>RSS 地址：" + StrUtil.nullToEmpty(linkStorage.getRssUrl()) + "</li>" + "\n" +
            "<li>邮箱地址：" + StrUtil.nullToEmpty(linkStorage.getEmail()) + "</li>" + "\n" +
            "</ul>" + "\n" +
            "<p>" + StrUtil.nullToEmpty(siteInfo) + "</p>" + "\n" +
            "</div>";
    }
}
