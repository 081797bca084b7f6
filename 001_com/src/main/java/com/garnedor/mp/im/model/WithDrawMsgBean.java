package com.garnedor.mp.im.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>
 * 撤销消息
 * </p>
 */
@Getter
@Setter
@ToString
public class WithDrawMsgBean extends BaseMsgBean {
    /**
     * 被撤回消息的id
     */
    private String objMsgID;

    /**
     * 被撤回消息的原始内容体
     */
    private String objBody;

    /**
     * 被撤回消息的类型
     */
    private MsgType objMsgType;
    /**
     * 被撤回消息的发送时间
     */
    private String objMsgTime;

}
