/*
 * Contact-card message that adds a user's ID, name, phone, email, position, department, company, a
 * recommend type, a source name and image data to the common message fields. Each field is a plain
 * value with a getter and a setter and no checks.
 */
package com.garnedor.mp.im.model;

/**
 * 名片消息对象
 *
 */
public class VCardMsgBean extends BaseMsgBean {
    /** 用户ID */
    private String userId;
    /** 用户名称 */
    private String userName;
    /** 电话号码 */
    private String phoneNum;
    /** 邮件地址 */
    private String email;
    /** 职位 */
    private String positon;
    /** 部门 */
    private String organiseName;
    /** 公司 */
    private String companyName;
    /** 类型 */
    private int recommendType;
    /** 消息来源 */
    private String fromName;
    /** 图片数据 */
    private String imageData;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Accessor names follow the field spelling positon, so bean-property tools see the property as
     * positon.
     */
    public String getPositon() {
        return positon;
    }

    public String getOrganiseName() {
        return organiseName;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * An int primitive, so an unset type reads as 0 and cannot be told apart from an explicit 0.
     */
    public int getRecommendType() {
        return recommendType;
    }

    public String getFromName() {
        return fromName;
    }

    /**
     * The image is kept as a String in whatever form the sender provided; no decoding happens
     * here.
     */
    public String getImageData() {
        return imageData;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPositon(String positon) {
        this.positon = positon;
    }

    public void setOrganiseName(String organiseName) {
        this.organiseName = organiseName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
