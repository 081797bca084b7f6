/*
 * Serializable record of a chat event such as opening or closing a window, muting, transferring
 * group ownership or kicking users out. It carries the mode, event type, object ID, sender, time,
 * user list and company. Besides plain accessors, it offers a lookup that turns an event-type name
 * into the matching constant.
 */
package com.garnedor.mp.im.model;

import java.io.Serializable;

/**
 * 事件消息属性，离散属性
 *
 */
public class EventMsgBean implements Serializable {
    /** 消息类型 1 单聊消息 2 群组消息 */
    private BaseMsgBean.Mode mode;
    /** 事件类型 */
    private EventType eventType;
    /** 事件ID，即文件ID */
    private String objID;
    /** 发送者code */
    private String senderCode;
    /** 发送者终端,即发送者的资源 */
    private String senderResource;
    /** 时间 */
    private String eventTime;
    /** 异常提醒操作登录用户 在踢掉用户业务中使用 多个用户userID之间以,分割 */
    private String userIDs;
    /** 公司ID */
    private String companyID;

    /**
     * Scans EventType.values() and compares each name() with the argument exactly and
     * case-sensitively, returning the first match. "MUTE" gives MUTE, while "mute", an unknown
     * name or null gives null instead of the exception valueOf would throw. It neither reads nor
     * sets the eventType field.
     */
    public EventType getEventType(String eventType) {
        for(EventType type : EventType.values()) {
            if(type.name().equals(eventType)) {
                return type;
            }
        }
        return null;
    }

    public BaseMsgBean.Mode getMode() {
        return mode;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getObjID() {
        return objID;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public String getSenderResource() {
        return senderResource;
    }

    public String getEventTime() {
        return eventTime;
    }


    /**
     * A single comma-joined string; splitting it into IDs is left to the caller.
     */
    public String getUserIDs() {
        return userIDs;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setMode(BaseMsgBean.Mode mode) {
        this.mode = mode;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public void setObjID(String objID) {
        this.objID = objID;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public void setSenderResource(String senderResource) {
        this.senderResource = senderResource;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setUserIDs(String userIDs) {
        this.userIDs = userIDs;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    /**
     * A separate type from NoticeMsgBean.EventType even though both have BLANK; constants of one
     * cannot be assigned to the other.
     */
    public enum EventType {
        /** 空白类型 */
        BLANK,

        /** 开启会话窗口 */
        OPENWINDOW,
        /** 关闭会话窗口 */
        CLOSEWINDOW,
        /** 删除聊天记录 */
        DELETELOG,
        /** 设置消息免打扰 */
        MUTE,
        /** 取消设置消息免打扰 */
        CANCELMUTE,
        /** 设置允许对方加群 */
        ALLOWJOIN,
        /** 取消允许对方加群 */
        NOTALLOWJOIN,
        /** 转让创建者 */
        TRANSFERORIGINATOR,
        /** 踢出群聊 */
        KICKOUT,
        /** 关闭会议 */
        MEETING_CLOSE,
        /** 添加会议类型 */
        MEETING_ADD
    }
}
