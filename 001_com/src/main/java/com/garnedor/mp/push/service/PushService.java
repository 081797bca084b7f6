package com.garnedor.mp.push.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.setting.Setting;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.mp.im.model.ArticleBean;
import com.garnedor.mp.im.model.ArticleMsgBean;
import com.garnedor.mp.im.model.AutoReplyMsgBean;
import com.garnedor.mp.im.model.BaseMsgBean;
import com.garnedor.mp.im.model.EventMsgBean;
import com.garnedor.mp.im.model.FileMsgBean;
import com.garnedor.mp.im.model.ImgMsgBean;
import com.garnedor.mp.im.model.LocationMsgBean;
import com.garnedor.mp.im.model.MentionMsgBean;
import com.garnedor.mp.im.model.NoticeMsgBean;
import com.garnedor.mp.im.model.ProblemBean;
import com.garnedor.mp.im.model.TextMsgBean;
import com.garnedor.mp.im.model.VCardMsgBean;
import com.garnedor.mp.im.model.VoiceMsgBean;
import com.garnedor.mp.im.util.FileTool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * 【集信推送】推送接口封装
 * 使用时通过合理的方法生成各个消息Bean，如需更多配置，则可以在调用接口时，获取Bean修改后即可，传入接口发送消息
 * 推送服务代码
 *
 */
public class PushService {

    /**
     * 【集信推送】缓存token，每个集信推送账号对应一个token
     */
    private static final ConcurrentHashMap<String, HashMap<String, String>> TOKEN_CACHE = new ConcurrentHashMap<>(10);

    /**
     * 【集信推送】推送默认配置获取
     */
    private static final Setting SETTING = new Setting("mp_push.setting", CharsetUtil.CHARSET_UTF_8,true);

    /**
     * 【集信推送】发送消息到用户，公众号默认发布者
     * @param msgBean 消息bean
     * @param userIds 用户id
     * @return 成功或失败标志
     */
    public <T extends BaseMsgBean> Boolean postMessage(T msgBean, List<String> userIds) {
        // Sends with the publisher credentials and company from mp_push.setting.
        return postMessage(msgBean, userIds,SETTING.get("pubId"),SETTING.get("password"),SETTING.get("companyId"),SETTING.get("companyName"), SETTING.get("server"));
    }


    /**
     * 【集信推送】发送消息到用户，可定制发布者
     * @param msgBean             消息bean
     * @param userIds             用户id
     * @param pubId       推送配置信息
     * @param password   推送配置信息
     * @param companyId   推送配置信息
     * @param companyName 推送配置信息
     * @param server      推送配置信息
     * @return 成功或失败标志
     */
    public <T extends BaseMsgBean> Boolean postMessage(T msgBean, List<String> userIds,
                                                       String pubId, String password, String companyId, String companyName, String server) {

        // An empty server falls back to the configured one. Empty credentials are passed on as
        // given.
        if(StrUtil.isEmpty(server)){
            server = SETTING.get("server");
        }

        // The token is fetched before the bean is checked, so a null msgBean still triggers a
        // token request on a cache miss. An empty token makes the send return false without
        // posting.
        String access_token = getJqxToken(pubId, password, server);
        if(StrUtil.isEmpty(access_token)){
            return false;
        }

        if (msgBean == null) {
            return false;
        }

        // Overwrites the company fields on the caller's bean, so a reused bean carries the last
        // company sent with.
        msgBean.setCompID(companyId);
        msgBean.setCompName(companyName);
        HashMap<String, Object> params = new HashMap<>();
        params.put("baseMsgBean",msgBean);
        params.put("msgType",msgBean.getMsgType());
        params.put("mode",msgBean.getMode());
        // Receivers are sent as one comma-joined string, e.g. ["u1","u2"] becomes "u1,u2". A null
        // list throws here.
        params.put("receiverIds", CollUtil.join(userIds.iterator(), ","));

        HashMap<String, String> headerMap = MapUtil.newHashMap();
        headerMap.put("Authorization",access_token);

        // Success means the response body contains the text "true" anywhere. The token goes into
        // Authorization exactly as returned, without a prefix.
        return HttpUtil.createPost(server + "/push/v1/message").addHeaders(headerMap).body(JSONObject.toJSONString(params)).execute().body().contains("true");
    }

    /**
     * 【集信推送】发布事件到用户，用户收到事件，不会详细展示收到的内容
     * @param msgBean             消息bean
     * @param userIds             用户id
     * @return 成功或失败标志
     */
    public <T extends EventMsgBean> Boolean postEventMessage(T msgBean, List<String> userIds) {

        // Uses the configured companyId on the event bean, not a per-call value.
        msgBean.setCompanyID(SETTING.get("companyId"));
        HashMap<String, Object> params = new HashMap<>();
        params.put("msg",msgBean);
        params.put("userid", CollUtil.join(userIds.iterator(), ","));

        HashMap<String, String> headerMap = MapUtil.newHashMap();
        headerMap.put("Authorization","");

        // Always uses the configured server and companyId. The caller's bean is modified before
        // sending.
        return HttpUtil.createPost(SETTING.get("server") + "/push/v1/message/event")
                .body(JSONObject.toJSONString(params))
                .execute().body().contains("true");
    }

    /**
     * 【集信推送】构建token请求参数
     * @param id 公众号id或企业id
     * @param key 密码
     * @return map集合
     */
    private static HashMap<String, Object> buildTokenRequestParams(String id, String key) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("client_id","mobile");
        params.put("client_secret","<client-secret>");
        params.put("grant_type","password");
        params.put("scope","read write");
        params.put("username",id);
        params.put("password",key);
        return params;
    }



    /**
     * 【集信推送】请求token
     * @param id 公众号id或企业id
     * @param key 密码
     * @return access_token
     */
    private static String getJqxToken(String id, String key, String server) {
        // The password is sent as the upper-case hex MD5 of the given key. For example, "abc"
        // becomes "900150983CD24FB0D6963F7D28E17F72".
        HashMap<String, Object> params = buildTokenRequestParams(id, SecureUtil.md5(key).toUpperCase());

        // The cache key is the id and the raw password concatenated. The server is not part of the
        // key, so the same account on two servers shares one cached token. An entry is replaced
        // once its expires_at has passed.
        String cacheKey = id + key;
        HashMap<String, String> cacheToken = TOKEN_CACHE.get(cacheKey);

        if (cacheToken != null && System.currentTimeMillis() < MapUtil.getLong(cacheToken, "expires_at", Long.MAX_VALUE)) {
            // A cache hit before the token expires returns without any network call.
            return cacheToken.get("access_token");
        }

        cacheToken = requestToken(params, server);
        // 令牌的有效期 expires_in 以秒计，换算成到期时刻；未给出有效期的令牌一直有效
        Long expiresIn = MapUtil.getLong(cacheToken, "expires_in");
        if (expiresIn != null) {
            cacheToken.put("expires_at", String.valueOf(System.currentTimeMillis() + expiresIn * 1000));
        }

        // The response is cached only when it carries a non-empty access_token, so an error
        // response is never cached.
        if (StrUtil.isNotEmpty(cacheToken.get("access_token"))) {
            TOKEN_CACHE.put(cacheKey, cacheToken);
        }
        return cacheToken.get("access_token");
    }

    /**
     * 【集信推送】请求token
     * @param params 请求参数
     * @return map集合
     */
    private static HashMap<String, String> requestToken(HashMap<String, Object> params, String server) {
        // Parses the whole /oauth/token response into a map. Callers read only the "access_token"
        // entry.
        return JSON.parseObject(HttpUtil.post(server + "/oauth/token", params), HashMap.class);
    }

    /**
     * 【集信推送】上传文件
     *
     * @param file 上传的文件
     * @return fileId文件id
     */
    private String postFile(File file) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("file", file);
        params.put("accountId", SETTING.get("efsAccount"));
        params.put("secretKey", SETTING.get("efsPassword"));
        // A File value in the form makes HttpUtil send a multipart upload. The "data" field of the
        // JSON reply is returned as the file id, and a non-string value there throws
        // ClassCastException.
        return (String) JSON.parseObject(HttpUtil.post(SETTING.get("efsServer") + "/file/v1", params), HashMap.class).get("data");
    }

    /**
     * 【集信推送】消息父类
     *
     * @return 消息对象
     */
    private BaseMsgBean buildBaseMsgBean() {
        BaseMsgBean baseMsgBean = new BaseMsgBean();
        baseMsgBean.setMsgID(UUID.randomUUID().toString().toUpperCase());
        baseMsgBean.setMsgTime(DateUtil.now());
        baseMsgBean.setSenderCode("admin");
        baseMsgBean.setSenderName("系统");
        baseMsgBean.setResource("system");
        baseMsgBean.setStatus(BaseMsgBean.Status.RECEIVEING);
        return baseMsgBean;
    }


    /**
     * 【集信推送】消息父类
     *
     * @param mode         接收规则
     * @param msgType      消息类型
     * @param receiverCode javaTree节点code
     * @param receiverName javaTree节点name
     * @return 消息对象
     */
    private <T extends BaseMsgBean> BaseMsgBean buildBaseMsgBean(BaseMsgBean.Mode mode, BaseMsgBean.MsgType msgType, String receiverCode, String receiverName, T baseMsgBean) {
        // Fills in and returns the same instance it was given. That is why callers can cast the
        // result back to the subtype they passed in. Every message gets a fresh upper-case UUID
        // and the current time as "yyyy-MM-dd HH:mm:ss".
        baseMsgBean.setMsgID(UUID.randomUUID().toString().toUpperCase());
        baseMsgBean.setMsgTime(DateUtil.now());
        baseMsgBean.setSenderCode("admin");
        baseMsgBean.setSenderName("系统");
        baseMsgBean.setResource("system");
        baseMsgBean.setStatus(BaseMsgBean.Status.RECEIVEING);
        baseMsgBean.setMode(mode);
        baseMsgBean.setMsgType(msgType);
        baseMsgBean.setReceiverCode(receiverCode);
        baseMsgBean.setReceiverName(receiverName);
        return baseMsgBean;
    }

    /**
     * 【集信推送】文本消息  公众号发送
     *
     * @param body 消息体
     * @return TextMsgBean
     */
    public TextMsgBean buildTextMsgBean(String body) {
        // The shortest overloads default to PUBPLAT mode and to the configured pubId and pubName
        // as receiver.
        return buildTextMsgBean(body,BaseMsgBean.Mode.PUBPLAT);
    }

    /**
     * 【集信推送】文本消息  企业 公众号  可设置
     *
     * @param body 消息体
     * @return TextMsgBean
     */
    public TextMsgBean buildTextMsgBean(String body,BaseMsgBean.Mode mode) {
        return buildTextMsgBean(body,mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】文本消息  企业 公众号  可设置
     *
     * @param body 消息体
     * @return TextMsgBean
     */
    public TextMsgBean buildTextMsgBean(String body,BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        TextMsgBean textMsgBean = (TextMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.TEXT, receiverCode, receiverName, new TextMsgBean());

        textMsgBean.setBody(body);
        return textMsgBean;
    }

    /**
     * 【集信推送】图片消息  公众号默认
     *
     * @param file 上传图片文件
     * @return ImgMsgBean
     */
    public ImgMsgBean buildImgMsgBean(File file) {
        return buildImgMsgBean(file,BaseMsgBean.Mode.PUBPLAT);
    }

    /**
     * 【集信推送】图片消息  可设置
     *
     * @param file 上传图片文件
     * @return ImgMsgBean
     */
    public ImgMsgBean buildImgMsgBean(File file,BaseMsgBean.Mode mode) {
        return buildImgMsgBean(file,mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】图片消息
     *
     * @param file 上传图片文件
     * @return ImgMsgBean
     */
    public ImgMsgBean buildImgMsgBean(File file,BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        ImgMsgBean imgMsgBean = (ImgMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.IMAGE, receiverCode, receiverName, new ImgMsgBean());

        // The upload happens before the image is read. The file size is in whole KB by integer
        // division, so 1500 bytes gives "1" and anything under 1024 bytes gives "0".
        String fileId = postFile(file);

        imgMsgBean.setFileID(fileId);
        imgMsgBean.setFileName(file.getName());
        imgMsgBean.setFileSize(String.valueOf(FileUtil.size(file) / 1024));
        BufferedImage sourceImg;
        try {
            sourceImg = ImageIO.read(file);
            // ImageIO returns null for formats it cannot decode. In that case width and height
            // stay unset, but the bean is still returned.
            if (sourceImg != null) {
                imgMsgBean.setWidth(sourceImg.getWidth());
                imgMsgBean.setHeight(sourceImg.getHeight());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgMsgBean;
    }

    /**
     * 【集信推送】文件消息  公众号
     *
     * @param file 上传的文件
     * @return FileMsgBean
     */
    public FileMsgBean buildFileMsgBean(File file) {
        return buildFileMsgBean(file,BaseMsgBean.Mode.PUBPLAT);
    }

    /**
     * 【集信推送】文件消息  企业公众号可设置
     *
     * @param file 上传的文件
     * @return FileMsgBean
     */
    public FileMsgBean buildFileMsgBean(File file,BaseMsgBean.Mode mode) {
        return buildFileMsgBean(file,mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】文件消息  企业公众号可设置
     *
     * @param file 上传的文件
     * @return FileMsgBean
     */
    public FileMsgBean buildFileMsgBean(File file,BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        FileMsgBean fileMsgBean = (FileMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.FILETYPE, receiverCode, receiverName, new FileMsgBean());

        String fileId = postFile(file);

        // Unlike the other builders, this one returns null when the upload gives no file id.
        if (StrUtil.isEmpty(fileId)) {
            return null;
        }

        fileMsgBean.setFileID(fileId);
        fileMsgBean.setBody(file.getName());
        fileMsgBean.setFileName(file.getName());
        // Size in KB as a float, e.g. 1500 bytes gives about 1.46.
        fileMsgBean.setFileSize(FileUtil.size(file) / 1024f);
        fileMsgBean.setFileStatus(FileMsgBean.FileStatus.UPLOADING);
        fileMsgBean.setFileType(FileTool.getFileType(file.getName()));
        fileMsgBean.setMd5("");

        return fileMsgBean;
    }


    /**
     * 【集信推送】文章消息 公众号发布
     *
     * @param articleBeanList 文章bean集合
     * @return ArticlesMsgBean
     */
    public ArticleMsgBean buildArticleMsgBean(List<ArticleBean> articleBeanList) {
        return buildArticleMsgBean(articleBeanList,BaseMsgBean.Mode.PUBPLAT);
    }

    /**
     * 【集信推送】文章消息 企业公众号可设置
     *
     * @param articleBeanList 文章bean集合
     * @return ArticlesMsgBean
     */
    public ArticleMsgBean buildArticleMsgBean(List<ArticleBean> articleBeanList,BaseMsgBean.Mode mode) {
        return buildArticleMsgBean(articleBeanList,mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】文章消息 企业公众号可设置
     *
     * @param articleBeanList 文章bean集合
     * @return ArticlesMsgBean
     */
    public ArticleMsgBean buildArticleMsgBean(List<ArticleBean> articleBeanList,BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        ArticleMsgBean articleMsgBean = (ArticleMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.ARTICLES, receiverCode, receiverName, new ArticleMsgBean());
        // Stamps each caller-supplied article with this message's id, mutating the list's
        // elements. A null list throws here.
        articleBeanList.forEach(articleBean -> {
            articleBean.setArticleMsgId(articleMsgBean.getMsgID());
        });
        articleMsgBean.setArticles(articleBeanList);
        // The body is the first article's title. An empty list leaves the body unset, and a null
        // first entry gives "".
        if (articleMsgBean.getArticles() != null && articleMsgBean.getArticles().size() > 0) {
            ArticleBean artBean = articleMsgBean.getArticles().get(0);
            String body = artBean == null ? "" : artBean.getTitle();
            articleMsgBean.setBody(body);
        }
        return articleMsgBean;
    }

    /**
     * 【集信推送】文章对象
     *
     * @param title     标题
     * @param subTitle  子标题
     * @param imgFile   图片
     * @param url       内容
     * @param linkType  连接类型
     * @param bid       文章消息id
     * @param showOrder 文章内元素展示顺序，从上到下
     * @return 文章对象
     */
    public ArticleBean buildArticle(String title, String subTitle, File imgFile, String url, ArticleBean.LinkType linkType, String bid, String showOrder) {
        String fileId = "";
        // Without an image nothing is uploaded and the file id stays "".
        if (imgFile != null) {
            fileId = postFile(imgFile);
        }
        ArticleBean articleBean = new ArticleBean();
        articleBean.setTitle(title);
        articleBean.setSubTitle(subTitle);
        articleBean.setFileID(fileId);
        articleBean.setUrl(url);
        articleBean.setLinkType(linkType);
        articleBean.setShowOrder(showOrder);
        articleBean.setBid(bid);
        return articleBean;
    }

    /**
     * 【集信推送】名片消息
     *
     * @param userId        用户id
     * @param userName      用户name
     * @param phoneNum      电话
     * @param email         邮箱
     * @param position      职位
     * @param organiseName  组织名
     * @param companyName   公司名
     * @param recommendType 类型
     * @param fromName      来源
     * @param imageData     图片
     * @return 对象
     */
    public VCardMsgBean buildVCardMsgBean(String userId, String userName, String phoneNum, String email, String position,
                                          String organiseName, String companyName, int recommendType, String fromName, String imageData) {
        return buildVCardMsgBean(userId, userName, phoneNum, email, position, organiseName, companyName, recommendType, fromName, imageData, BaseMsgBean.Mode.PUBPLAT);
    }

    public VCardMsgBean buildVCardMsgBean(String userId, String userName, String phoneNum, String email, String position,
                                          String organiseName, String companyName, int recommendType, String fromName,
                                          String imageData, BaseMsgBean.Mode mode) {
        return buildVCardMsgBean(userId, userName, phoneNum, email, position, organiseName, companyName, recommendType, fromName, imageData, mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }


    /***
     * 【集信推送】名片消息
    * @param userId        id
     * @param userName      用户name
     * @param phoneNum      电话
     * @param email         邮箱
     * @param position      职位
     * @param organiseName  组织名
     * @param companyName   公司名
     * @param recommendType 类型
     * @param fromName      来源
     * @param imageData     图片
     * @param mode          mode
     * @param receiverCode  receiverCode
     * @param receiverName receiverName
     * @return 对象
     */

    public VCardMsgBean buildVCardMsgBean(String userId, String userName, String phoneNum, String email, String position,
                                          String organiseName, String companyName, int recommendType, String fromName,
                                          String imageData, BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        VCardMsgBean vCardMsgBean = (VCardMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.VCARD, receiverCode, receiverName, new VCardMsgBean());
        vCardMsgBean.setUserId(userId);
        vCardMsgBean.setUserName(userName);
        vCardMsgBean.setPhoneNum(phoneNum);
        vCardMsgBean.setEmail(email);
        vCardMsgBean.setPositon(position);
        vCardMsgBean.setOrganiseName(organiseName);
        vCardMsgBean.setCompanyName(companyName);
        vCardMsgBean.setRecommendType(recommendType);
        vCardMsgBean.setFromName(fromName);
        vCardMsgBean.setImageData(imageData);
        return vCardMsgBean;
    }


    /**
     * 【集信推送】位置信息...
     *
     * @param locationInfo 位置信息描述
     * @param locationName 位置名称
     * @param latitude     纬度
     * @param longitude    经度
     * @param file         图片文件
     * @return 对象
     */
    public LocationMsgBean buildLocationMsgBean(String locationInfo, String locationName, String latitude, String longitude, File file) {
        return buildLocationMsgBean(locationInfo, locationName, latitude, longitude, file, BaseMsgBean.Mode.PUBPLAT);
    }
    /**
     * 【集信推送】位置信息...
     *
     * @param locationInfo 位置信息描述
     * @param locationName 位置名称
     * @param latitude     纬度
     * @param longitude    经度
     * @param file         图片文件
     * @return 对象
     */
    public LocationMsgBean buildLocationMsgBean(String locationInfo, String locationName, String latitude, String longitude, File file,BaseMsgBean.Mode mode) {
        return buildLocationMsgBean(locationInfo, locationName, latitude, longitude, file, mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】位置信息...
     *
     * @param locationInfo 位置信息描述
     * @param locationName 位置名称
     * @param latitude     纬度
     * @param longitude    经度
     * @param file         图片文件
     * @return 对象
     */
    public LocationMsgBean buildLocationMsgBean(String locationInfo, String locationName, String latitude, String longitude,
                                                File file, BaseMsgBean.Mode mode, String receiverCode, String receiverName) {

        LocationMsgBean locationMsgBean = (LocationMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.LOCATION, receiverCode, receiverName, new LocationMsgBean());
        locationMsgBean.setLocationInfo(locationInfo);
        locationMsgBean.setLocationName(locationName);
        locationMsgBean.setLatitude(latitude);
        locationMsgBean.setLongitude(longitude);
        // The file is required. It is uploaded here and the status is set to UPLOADSUCCESS without
        // checking the returned id.
        locationMsgBean.setThumbnailId(postFile(file));
        locationMsgBean.setThumbnailName(file.getName());
        locationMsgBean.setFileSize(String.valueOf(FileUtil.size(file) / 1024));
        locationMsgBean.setFileStatus(LocationMsgBean.FileStatus.UPLOADSUCCESS);

        return locationMsgBean;
    }

    /**
     * 【集信推送】语音消息
     *
     * @param file 语音文件
     * @return 对象
     */
    public VoiceMsgBean buildVoiceMsgBean(File file) {
        return buildVoiceMsgBean(file, BaseMsgBean.Mode.PUBPLAT);
    }
    /**
     * 【集信推送】语音消息
     *
     * @param file 语音文件
     * @return 对象
     */
    public VoiceMsgBean buildVoiceMsgBean(File file,BaseMsgBean.Mode mode) {
        return buildVoiceMsgBean(file,mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】语音消息
     *
     * @param file 语音文件
     * @return 对象
     */
    public VoiceMsgBean buildVoiceMsgBean(File file, BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        VoiceMsgBean voiceMsgBean = (VoiceMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.AUDIO, receiverCode, receiverName, new VoiceMsgBean());
        // Math.toIntExact throws ArithmeticException if the computed duration does not fit in an
        // int. The duration is read from the local file before the upload.
        voiceMsgBean.setLength(Math.toIntExact(getAmrDuration(file)));
        voiceMsgBean.setFileName(file.getName());
        voiceMsgBean.setFileID(postFile(file));
        voiceMsgBean.setFileStatus(VoiceMsgBean.FileStatus.UPLOADSUCCESS);
        return voiceMsgBean;
    }

    /**
     * 【集信推送】提醒（@）消息
     *
     * @return 提醒消息
     */
    public MentionMsgBean buildMentionMsgBean(String mentionId) {
        return buildMentionMsgBean(mentionId,BaseMsgBean.Mode.PUBPLAT);
    }

    /**
     * 【集信推送】提醒（@）消息
     *
     * @return 提醒消息
     */
    public MentionMsgBean buildMentionMsgBean(String mentionId, BaseMsgBean.Mode mode) {
        return buildMentionMsgBean(mentionId,mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】提醒（@）消息
     *
     * @return 提醒消息
     */
    public MentionMsgBean buildMentionMsgBean(String mentionId, BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        MentionMsgBean mentionMsgBean = (MentionMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.MENTION, receiverCode, receiverName, new MentionMsgBean());

        mentionMsgBean.setMentionId(mentionId);

        return mentionMsgBean;
    }

    /**
     * 【集信推送】通知消息
     *
     * @return 通知消息
     */
    public NoticeMsgBean buildNoticeMsgBean(BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        NoticeMsgBean notice = (NoticeMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.NOTICE, receiverCode, receiverName, new NoticeMsgBean());
        notice.setEventType(NoticeMsgBean.EventType.BLANK);
        return notice;
    }

    /**
     * 【集信推送】第三方渠道事件
     *
     * @param mode 范围
     * @return 事件
     */
    public EventMsgBean buildEventMsgBean(BaseMsgBean.Mode mode) {
        // Built without the shared base setup, so it has no message id, time or receiver.
        EventMsgBean eventMsgBean = new EventMsgBean();
        eventMsgBean.setMode(mode);
        eventMsgBean.setSenderCode("admin");
        eventMsgBean.setSenderResource("system");
        eventMsgBean.setEventType(EventMsgBean.EventType.BLANK);
        return eventMsgBean;
    }

    /**
     * 【集信推送】问题 bean
     *
     * @param objId    关联对象id
     * @param describe 文字描述
     * @return 内容
     */
    public ProblemBean buildProblemBean(String objId, String describe, String url) {
        ProblemBean problemBean = new ProblemBean();
        problemBean.setObjid(objId);
        problemBean.setDescribe(describe);
        problemBean.setUrl(url);
        return problemBean;
    }

    /**
     * 【集信推送】系统自动回复消息体生成
     *
     * @param content          内容
     * @param problemBeans     问题内容
     * @param msgReceiverName 消息接受者名称
     * @param msgReceiverCode   消息接受者id
     * @return 消息体
     */
    public AutoReplyMsgBean buildAutoReplyMsgBean(String content, List<ProblemBean> problemBeans, String msgReceiverName, String msgReceiverCode) {
        return buildAutoReplyMsgBean(content, problemBeans, msgReceiverName, msgReceiverCode,BaseMsgBean.Mode.PUBPLAT);
    }

    /**
     * 【集信推送】系统自动回复消息体生成
     *
     * @param content          内容
     * @param problemBeans     问题内容
     * @param msgReceiverName 消息接受者名称
     * @param msgReceiverCode   消息接受者id
     * @return 消息体
     */
    public AutoReplyMsgBean buildAutoReplyMsgBean(String content, List<ProblemBean> problemBeans,
                                                  String msgReceiverName, String msgReceiverCode, BaseMsgBean.Mode mode) {
        return buildAutoReplyMsgBean(content,problemBeans,msgReceiverName,msgReceiverCode,mode,SETTING.get("pubId"),SETTING.get("pubName"));
    }

    /**
     * 【集信推送】系统自动回复消息体生成
     *
     * @param content          内容
     * @param problemBeans     问题内容
     * @param msgReceiverName 消息接受者名称
     * @param msgReceiverCode   消息接受者id
     * @return 消息体
     */
    public AutoReplyMsgBean buildAutoReplyMsgBean(String content, List<ProblemBean> problemBeans,
                                                  String msgReceiverName, String msgReceiverCode, BaseMsgBean.Mode mode, String receiverCode, String receiverName) {
        AutoReplyMsgBean autoReplyMsgBean = (AutoReplyMsgBean) buildBaseMsgBean(mode, BaseMsgBean.MsgType.AUTOREPLY, receiverCode, receiverName, new AutoReplyMsgBean());

        autoReplyMsgBean.setContent(content);
        autoReplyMsgBean.setMsgReceiverCode(msgReceiverCode);
        autoReplyMsgBean.setMsgReceiverName(msgReceiverName);
        // showOrder is the zero-based list position as text. Each problem is tied to this message
        // through bid. The caller's beans are modified in place.
        for (int i = 0; i < problemBeans.size(); i++) {
            problemBeans.get(i).setShowOrder(String.valueOf(i));
            problemBeans.get(i).setBid(autoReplyMsgBean.getMsgID());
        }
        autoReplyMsgBean.setProblems(problemBeans);
        return autoReplyMsgBean;
    }

    /**
     * 【集信推送】计算音频时长
     *
     * @param file 语音文件
     * @return 时长
     */
    private static long getAmrDuration(File file) {
        long duration = -1;
        // Indexed by a 4-bit value taken from each frame's header byte.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();
            //文件的长度
            int pos = 6;
            //设置初始位置
            int frameCount = 0;
            //初始帧数
            int packedPos = -1;
            byte[] datas = new byte[1];
            // The walk ends when a seek lands where a one-byte read does not return exactly one
            // byte. Every frame that was fully stepped over adds 20 to the result.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                //设置指针指向的位置
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    //读取失败时按文件长度估算，正好读到文件末尾时不估算
                    duration = pos == length ? 0 : (length > 0 ? ((length - 6) / 650) : 0);
                    break;
                }
                // The shift and the 0x0F mask keep the index in 0..15, so it always falls inside
                // the 16-entry table, even when the byte is negative and sign-extends. For
                // example, header byte 0x3C gives (60 >> 3) & 0x0F = 7, so pos advances by
                // packedSize[7] + 1 = 32.
                packedPos = (datas[0] >> 3) & 0x0F;
                //用来定位到下一个语音帧的结尾
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            // Frame count times 20 is added to the starting value, to 0 when the walk ended exactly
            // at the file's end, or to the estimate when a read fell short before it.
            duration += frameCount * 20;
            //帧数*20
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the file even when reading fails. An IOException leaves the duration at
            // whatever it reached.
            if(randomAccessFile != null){
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    /**
     * 【集信推送】判断文件类型
     *
     * @param fileName 文件name
     * @return 文件类型
     */
    private static FileMsgBean.FileType getFileType(String fileName) {
        // extName returns the text after the last dot without the dot, or null for a null name.
        // Matching uses case-sensitive contains(), so "PNG" falls through to OTHERFILE, while
        // "docm" or "pptx" match their shorter prefixes. Because the first matching branch wins,
        // reordering branches can change results.
        String fileType = FileUtil.extName(fileName);
        if (fileType != null) {
            if (fileType.contains("doc") || fileType.contains("docx")) {
                return FileMsgBean.FileType.WORD;
            } else if (fileType.contains("zip") || fileType.contains("rar") || fileType.contains("jar")
                    || fileType.contains("cab") || fileType.contains("iso") || fileType.contains("gz")) {
                return FileMsgBean.FileType.ZIP;
            } else if (fileType.contains("avi") || fileType.contains("rmvb") || fileType.contains("rm")
                    || fileType.contains("asf") || fileType.contains("divx") || fileType.contains("mpg")
                    || fileType.contains("mpeg") || fileType.contains("mpe") || fileType.contains("wmv")
                    || fileType.contains("mp4") || fileType.contains("mkv") || fileType.contains("vob")) {
                return FileMsgBean.FileType.VIDEO;
            } else if (fileType.contains("txt")) {
                return FileMsgBean.FileType.TEXTFILE;
            } else if (fileType.contains("ppt") || fileType.contains("pptx")) {
                return FileMsgBean.FileType.PPT;
            } else if (fileType.contains("pdf")) {
                return FileMsgBean.FileType.PDF;
            } else if (fileType.contains("bmp") || fileType.contains("pcx") || fileType.contains("png")
                    || fileType.contains("jpeg") || fileType.contains("gif") || fileType.contains("tiff")
                    || fileType.contains("jpg")) {
                return FileMsgBean.FileType.IMAGEFILE;
            } else if (fileType.contains("xls") || fileType.contains("xlsx")) {
                return FileMsgBean.FileType.EXCEL;
            } else if (fileType.contains("mp3") || fileType.contains("wav") || fileType.contains("cda")
                    || fileType.contains("midi") || fileType.contains("ogg") || fileType.contains("amr")) {
                return FileMsgBean.FileType.AUDIOFILE;
            } else {
                return FileMsgBean.FileType.OTHERFILE;
            }
        } else {
            return FileMsgBean.FileType.OTHERFILE;
        }
    }
}
