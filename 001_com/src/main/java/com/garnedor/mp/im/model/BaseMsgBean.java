/*
 * Common base for the chat message types: it holds IDs, time, body, sender and receiver codes and
 * names, company data and article-related attributes, plus the enums that classify a message by
 * type, mode, delivery status and read state. Subclasses such as the file, image, location,
 * meeting and notice beans add their own fields and inherit these accessors. All fields are plain
 * references with no defaults, so each getter returns null until its setter is called. Nothing
 * checks that msgType agrees with the concrete subclass.
 */
package com.garnedor.mp.im.model;

/**
 * 消息的基类，用来存放通用字段
 *
 */
public class BaseMsgBean {
    /** 消息ID 下发的objID */
    private String msgID;
    /** 消息时间 sendtime */
    private String msgTime;
    /** 文本内容 <content> */
    private String body;
    /** 发送者userCode senderjid，存的是userCode不是jid */
    private String senderCode;
    /** 发送者userName sendername */
    private String senderName;
    /** 接收者userCode sendername，群id那么这存的是群code，否则存的是userCode */
    private String receiverCode;
    /** 接收者userName receivername，群id那么这存的是群name，否则存的是userName */
    private String receiverName;
    /** 消息状态  */
    private Status status;
    /** 消息类型的枚举 */
    private MsgType msgType;
    /** 消息模式 1 单聊 2 群聊 3 公众号 */
    private Mode mode;
    /** 是否已读 */
    private Read read;
    /** <articlemsg>属性chatglistid，等于图文消息的objid */
    private Integer showOrder;
    /** <articlemsg>属性resource，文章塔顶图文消息的WebURL */
    private String resource;
    /** 公司ID */
    private String compID;
    /** 公司Name */
    private String compName;
    //非聊天记录表已有字段
    /** 公众号的接收方id  */
    private String pubplatReceiverCode;
    /** <articlemsg>属性showtime，文章显示的形式 1 群人 2人群 */
    private String msgReceiverName;
    /** <articlemsg>属性showtime，文章显示的形式 群人 人群 */
    private String msgReceiverCode;
    /** bId*/
    private String bId;

    public String getMsgID() {
        return msgID;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getBody() {
        return body;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverCode() {
        return receiverCode;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public Status getStatus() {
        return status;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public Mode getMode() {
        return mode;
    }

    public Read getRead() {
        return read;
    }

    /**
     * Integer here, unlike the String showOrder of ArticleBean, so a null must be handled before
     * unboxing to int.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public String getResource() {
        return resource;
    }


    public String getCompID() {
        return compID;
    }

    public String getCompName() {
        return compName;
    }

    public String getPubplatReceiverCode() {
        return pubplatReceiverCode;
    }

    public String getMsgReceiverName() {
        return msgReceiverName;
    }

    public String getMsgReceiverCode() {
        return msgReceiverCode;
    }

    public String getBId() {
        return bId;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setReceiverCode(String receiverCode) {
        this.receiverCode = receiverCode;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setRead(Read read) {
        this.read = read;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }


    public void setCompID(String compID) {
        this.compID = compID;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public void setPubplatReceiverCode(String pubplatReceiverCode) {
        this.pubplatReceiverCode = pubplatReceiverCode;
    }

    public void setMsgReceiverName(String msgReceiverName) {
        this.msgReceiverName = msgReceiverName;
    }

    public void setMsgReceiverCode(String msgReceiverCode) {
        this.msgReceiverCode = msgReceiverCode;
    }

    public void setBId(String bId) {
        this.bId = bId;
    }

    /**
     * The constant names are the text form produced by name() and accepted by valueOf, so renaming
     * one changes any stored or sent value that uses that form.
     */
    public enum MsgType {
        /** 文本类 */
        TEXT,
        /** 图片类 */
        IMAGE,
        /** 语音类 */
        AUDIO,
        /** 文件类 */
        FILETYPE,
        /** 富文本类 */
        IMPTEXT,
        /** 送达回执类 */
        MSGRECEIPT,
        /** 已读回执类 */
        IMPMSGRECEIPT,
        /** 通知类 */
        NOTICE,
        /** 图文类 */
        ARTICLES,
        /** 撤回类 */
        WITHDRAW,
        /** 提醒类 */
        MENTION,
        /** 名片类 */
        VCARD,
        /** 位置类 */
        LOCATION,
        /** 会议类 */
        MEETING,
        /** 自动回复消息 */
        AUTOREPLY
    }

    /**
     * Ordinals start at 0, so CHAT is 0, GROUPCHAT 1 and PUBPLAT 2, while the mode field comment
     * numbers them 1, 2 and 3. Any numeric mapping has to account for that offset. CUSTOMERCHAT
     * has no number in that comment.
     */
    public enum Mode {
        /** 单聊 */
        CHAT,
        /** 群聊 */
        GROUPCHAT,
        /** 公众号/服务号 */
        PUBPLAT,
        /** 客服聊天 **/
        CUSTOMERCHAT,
    }

    /**
     * A status field that was never set is null, which is none of these three constants.
     */
    public enum Status {
        /** 发送失败 */
        FAILED,
        /** 发送中 */
        SENDING,
        /** 接收中 */
        RECEIVEING,
    }

    /**
     * Two-valued read flag; because the field is an object it can also be null when unset, which
     * is neither UNREAD nor ISREAD.
     */
    public enum Read {
        /** 未读 */
        UNREAD,
        /** 已读 */
        ISREAD
    }

}
