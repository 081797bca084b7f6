/*
 * Message bean that carries a list of article entries alongside the shared fields inherited from
 * BaseMsgBean.
 */
package com.garnedor.mp.im.model;

import java.util.List;

/**
 * 图文消息对象
 *
 */
public class ArticleMsgBean extends BaseMsgBean {
    /** 文章列表 */
    private List<ArticleBean> articles;

    public List<ArticleBean> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticleBean> articles) {
        this.articles = articles;
    }
}
