/*
 * Auto-reply message that adds a text content and a list of ProblemBean entries to the common
 * fields of BaseMsgBean.
 */
package com.garnedor.mp.im.model;

import java.util.List;

/**
 * 自动回复消息对象
 *
 */
public class AutoReplyMsgBean extends BaseMsgBean {
    /** 文本内容 <content> */
    private String content;
    /**
     * Stored and returned as given; it is null when never set.
     */
    private List<ProblemBean> problems;

    public String getContent() {
        return content;
    }

    public List<ProblemBean> getProblems() {
        return problems;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setProblems(List<ProblemBean> problems) {
        this.problems = problems;
    }
}
