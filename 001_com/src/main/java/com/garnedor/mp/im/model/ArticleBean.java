/*
 * Serializable holder for one article entry of a picture-and-text message: title, subtitle, image
 * file ID, link URL, link type, display order and three ID fields, each read from a different
 * chat-object attribute as the field comments note. It has only plain getters and setters; every
 * field starts null and nothing is validated.
 */
package com.garnedor.mp.im.model;

import java.io.Serializable;

/**
 * 图文消息
 *
 */
public class ArticleBean implements Serializable {

    /** 标题  metadata属性key */
    private String title;
    /** 子标题   chatobject属性 content 字段 */
    private String subTitle;
    /** 头像路径   chatobject属性content字段*/
    private String fileID;
    /** url   chatobject属性content字段*/
    private String url;
    /** 跳转类型  0 混合   1 Web   2 原生  chatobject属性content字段*/
    private LinkType linkType;
    /** 图文消息ID   chatobject属性content字段*/
    private String bid;
    /** 显示顺序   chatobject属性content字段*/
    private String showOrder;
    /** 图文消息ID   chatobject属性articlemsgid字段*/
    private String articleMsgId;
    /** 图文消息ID   chatobject属性objid字段*/
    private String objID;

    /**
     * The numeric codes in the comments match ordinal(): HYBRID is 0, WEB is 1 and NATIVE is 2.
     * Reordering or inserting constants changes any code that relies on ordinal values.
     */
    public enum LinkType {
        /** 0 混合 */
        HYBRID,
        /** 1 Web */
        WEB,
        /** 2 原生 */
        NATIVE,
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getFileID() {
        return fileID;
    }

    public String getUrl() {
        return url;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    public String getBid() {
        return bid;
    }


    /**
     * Kept as a String, so comparing two values compares text unless the caller parses them; for
     * example "10" sorts before "9".
     */
    public String getShowOrder() {
        return showOrder;
    }

    public String getArticleMsgId() {
        return articleMsgId;
    }

    public String getObjID() {
        return objID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLinkType(LinkType linkType) {
        this.linkType = linkType;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setArticleMsgId(String articleMsgId) {
        this.articleMsgId = articleMsgId;
    }

    public void setObjID(String objID) {
        this.objID = objID;
    }
}
