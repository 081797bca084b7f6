/*
 * Posts one article message to a single receiver five times through PushService, pausing 20 ms
 * before each try; an exception in one try is printed and the loop goes on.
 */
package com.garnedor.mp.push.service;

import com.garnedor.mp.im.model.ArticleBean;
import com.garnedor.mp.im.model.ArticleMsgBean;
import com.garnedor.mp.im.model.BaseMsgBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushDemo {
    public static void main(String[] args) {
        for (int i = 0; i < 5 ; i++) {
            System.out.println("第"+i+"次发送");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the pause ends the whole run, because it is rethrown
                // unchecked outside the inner try.
                throw new RuntimeException(e);
            }
        // A new PushService is built on every pass, so each send starts from its own instance.
        PushService pushService=new PushService();
        String title="测试标题";
        String subTitle="测试副标题";
        String url="http://www.baidu.com";
        ArticleBean.LinkType type= ArticleBean.LinkType.HYBRID;
        try{
            ArticleBean articleBean=pushService.buildArticle(title,subTitle,null,url,type,null,null);
            ArticleMsgBean articleMsgBean=pushService.buildArticleMsgBean(Collections.singletonList(articleBean), BaseMsgBean.Mode.PUBPLAT,"YOUR_PUBPLAT_ID","待办");
            List<String> receiverIds = new ArrayList<>();
            receiverIds.add("YOUR_RECEIVER_ID");
            // The server address comes from the push.server system property, falling back to the
            // built-in host and port.
            pushService.postMessage(articleMsgBean,receiverIds,"YOUR_PUBPLAT_ID","YOUR_APP_KEY","YOUR_APP_SECRET","示例单位",System.getProperty("push.server","203.0.113.10:8141"));
        }catch (Exception e){
            System.out.println("AppIm图文消息发送异常："+e.getMessage());
        }
    }
    }
}
