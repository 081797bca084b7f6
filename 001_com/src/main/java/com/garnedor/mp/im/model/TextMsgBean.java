package com.garnedor.mp.im.model;

/**
 * 文本消息对象，文本内容存放在父类的 body 中
 *
 */
public class TextMsgBean extends BaseMsgBean {
}
