/*
 * Message bean that adds the id of the mentioned user to the fields inherited from BaseMsgBean.
 */
package com.garnedor.mp.im.model;

/**
 * 提醒（@）消息对象
 *
 */
public class MentionMsgBean extends BaseMsgBean {
    /** 被提醒者id */
    private String mentionId;

    public String getMentionId() {
        return mentionId;
    }

    public void setMentionId(String mentionId) {
        this.mentionId = mentionId;
    }
}
