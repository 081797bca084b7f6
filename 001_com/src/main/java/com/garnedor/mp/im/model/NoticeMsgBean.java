/*
 * Notice message for group and meeting events that adds an event type, a value string and a
 * receiver to the common message fields.
 */
package com.garnedor.mp.im.model;

/**
 * 通知消息对象
 *
 */
public class NoticeMsgBean extends  BaseMsgBean{
	/** 消息类型的枚举  notice<type>*/
    private EventType eventType;
    /** value : {userID，userID，... , originatorID,新原发起userID} */
    private String value;
    /** <receiver> */
    private String receiver;

    /**
     * A separate enum from EventMsgBean.EventType; both contain BLANK but they are different
     * types.
     */
    public enum EventType {
    	/** 空白类型 */
		BLANK,
        /** 创建群组 */
        CREATEGROUP,
		/** 删除群组 */
        DELETEGROUP,
		/** 删除群成员 */
		DELETEUSER,
		/** 修改群名称 */
		MODIFYGROUPNAME,
		/** 加入群 */
		ADDUSER,
		/** 分配管理员 */
		ASSIGNMENTADMIN,
		/** 开始视频会议 */
		VIDEOSTART,
		/** 开始音频会议 */
		AUDIOSTART,
		/** 结束会议 */
		VIDEOEND,
		/** 会议中提示 */
		VIDEOING,
		/** 会议移除 */
		VIDEOREMOVE
    }


	public EventType getEventType() {
		return eventType;
	}

	public String getValue() {
		return value;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	@Override
	public String toString() {
		// Prints only the three notice fields, not the inherited ones.
		return "NoticeMsgBean(eventType=" + this.getEventType() + ", value=" + this.getValue() + ", receiver=" + this.getReceiver() + ")";
	}
}
