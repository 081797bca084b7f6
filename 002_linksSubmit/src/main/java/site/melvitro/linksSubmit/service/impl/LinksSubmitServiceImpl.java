/*
 * Handles friend-link HTTP requests: self-service submission checked by a captcha or an emailed
 * code, approval of pending submissions, group listing, notification and verification mails, and a
 * scheduled sweep of published links. A submission flows from createByAuto through processLink to
 * createNewLink, which writes either a published link through LinksService or a pending record
 * through LinkStorageService, depending on the audit and link-check settings. check turns a
 * pending record into a published link through createNewLinkForCheck. The submit, check and sweep
 * entry points call checkAuth first and stop if it fails. Settings are fetched from
 * PluginCacheManager at each use, and all fields are final.
 */
package site.melvitro.linksSubmit.service.impl;

import static org.springframework.web.reactive.function.server.ServerResponse.badRequest;
import static org.springframework.web.reactive.function.server.ServerResponse.ok;
import static site.melvitro.linksSubmit.entity.ResultsVO.failure;
import static site.melvitro.linksSubmit.entity.ResultsVO.success;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import site.melvitro.linksSubmit.config.LinksSubmitConfig;
import site.melvitro.linksSubmit.constant.CommonConstant;
import site.melvitro.linksSubmit.entity.ResultsVO;
import site.melvitro.linksSubmit.enums.NotificationType;
import site.melvitro.linksSubmit.scheme.Link;
import site.melvitro.linksSubmit.scheme.LinkStorage;
import site.melvitro.linksSubmit.service.FriendService;
import site.melvitro.linksSubmit.service.LinkStorageService;
import site.melvitro.linksSubmit.service.LinksService;
import site.melvitro.linksSubmit.service.LinksSubmitService;
import site.melvitro.linksSubmit.utils.CommonUtil;
import site.melvitro.linksSubmit.utils.LinksUtil;
import site.melvitro.linksSubmit.utils.LywqPluginsUtil;
import site.melvitro.linksSubmit.utils.PluginCacheManager;

/**
 * The request handlers build their own ServerResponse and report validation problems as
 * bad-request bodies built with failure, so callers always receive a response body rather than an
 * exception.
 */
@Service
public class LinksSubmitServiceImpl implements LinksSubmitService {
    private static final Logger log = LoggerFactory.getLogger(LinksSubmitServiceImpl.class);

    /**
     * Pending submissions go through linkStorageService, and published links through linksService;
     * createNewLinkForCheck moves a record from the first store to the second.
     */
    private final LinkStorageService linkStorageService;
    private final LinksService linksService;
    private final CommonUtil commonUtil;
    private final LywqPluginsUtil lywqPluginsUtil;
    /**
     * Handlers call getConfig when a request or sweep runs instead of keeping the config in a
     * field, so each call sees whatever settings the cache returns at that moment.
     */
    private final PluginCacheManager pluginCacheManager;
    private final FriendService friendService;


    /**
     * 自动提交新链接
     *
     * @param serverRequest
     * @return
     */
    @Override
    public Mono<ServerResponse> createByAuto(ServerRequest serverRequest) {
        // When checkAuth fails, deleteLicense runs and the request ends with a bad request before
        // the query string or body is read.
        boolean checked = lywqPluginsUtil.checkAuth();
        if (!checked) {
            lywqPluginsUtil.deleteLicense();
            return badRequest().bodyValue(failure("友链自助提交插件暂未获取授权！"));
        }
        // The query parameters come from the underlying exchange, so verifyCode must arrive in the
        // URL, not in the JSON body.
        MultiValueMap<String, String> queryParams = serverRequest.exchange().getRequest().getQueryParams();
        // A submission without the key, or with an empty value below, is rejected before its body
        // is read, so every link passes the code check.
        boolean hasVerifyCode = queryParams.containsKey("verifyCode");
        if (!hasVerifyCode) {
            return badRequest().bodyValue(failure("请输入验证码！"));
        } else {
            // 从queryParam里获取verifyCode的值
            String verifyCode = serverRequest.exchange().getRequest().getQueryParams().getFirst("verifyCode");
            if (StringUtils.isEmpty(verifyCode)) {
                return badRequest().bodyValue(failure("请输入验证码！"));
            }
            return serverRequest.bodyToMono(LinkStorage.class)
                    .flatMap(linkStorage -> {
                        // 如果填写了邮箱，则需要验证邮箱格式
                        if (!StringUtils.isEmpty(linkStorage.getEmail()) && !commonUtil.isValidEmail(linkStorage.getEmail())) {
                            return badRequest().bodyValue(failure("邮箱格式有误！"));
                        }
                        LinksSubmitConfig config = pluginCacheManager.getConfig();
                        // A type of exactly "captcha" checks the code as an image captcha; any
                        // other value treats it as an emailed code.
                        String verifyCodeType = config.getBasicSetting().getVerifyCodeType();
                        boolean validated;
                        if (verifyCodeType.equals("captcha")) {
                            validated = commonUtil.validateCaptcha(verifyCode);
                        } else {
                            // Both generateVerifyCode and this call take the email, so the code is
                            // checked together with the email in this request body; an empty email
                            // still reaches this call because the format check above skips empty
                            // values.
                            validated = commonUtil.validateVerifyCode(linkStorage.getEmail(), verifyCode);
                        }
                        if (validated) {
                            // Field validation and the duplicate check happen only after the code
                            // passes, so a wrong code is reported before a missing URL or name.
                            return processLink(linkStorage);
                        } else {
                            return badRequest().bodyValue(ResultsVO.failure("验证码错误！"));
                        }
                    });
        }
    }


    /**
     * 检查链接是否已存在
     *
     * @param serverRequest 包含链接信息的服务器请求
     * @return 包含响应的Mono对象，如果链接存在则返回失败，否则审核通过待审核的链接
     */
    @Override
    public Mono<ServerResponse> check(ServerRequest serverRequest) {
        // 检查授权状态
        boolean checked = lywqPluginsUtil.checkAuth();
        // Same gate as in createByAuto; approval is refused, and deleteLicense runs, before the
        // body is parsed.
        if (!checked) {
            lywqPluginsUtil.deleteLicense();
            return badRequest().bodyValue(failure("友链自助提交插件暂未获取授权！"));
        }
        // 提取请求体中的链接信息
        return serverRequest.bodyToMono(LinkStorage.class)
                .flatMap(this::checkLink);
    }


    /**
     * 获取链接分组
     *
     * @param serverRequest
     * @return 可选择的分组列表，默认分组为选中状态
     */
    @Override
    public Mono<ServerResponse> linkGroups(ServerRequest serverRequest) {
        // 获取配置
        LinksSubmitConfig config = pluginCacheManager.getConfig();
        // 从配置中获取默认分组名称
        String defaultGroupName = config.getBasicSetting().getGroupName();
        // 从配置中获取不可以选中的分组列表
        String forbidSelectedGroupName = config.getBasicSetting().getForbidSelectedGroupName();
        // 将不可以选中的分组列表转换为ID列表
        List<String> forbidSelectedGroupIds = CharSequenceUtil.split(forbidSelectedGroupName, ",").stream()
                // 去除空白字符
                .map(String::trim)
                .filter(CharSequenceUtil::isNotBlank)
                .toList();

        // 获取分组并过滤掉不可以选中的分组
        return linksService.listGroup()
                // 过滤掉不可以选中的分组
                .filter(linkGroupVO -> !forbidSelectedGroupIds.contains(linkGroupVO.getGroupId()))
                // 设置选中状态
                .map(linkGroupVO -> {
                    // The forbid setting is split on commas, then trimmed, and blanks are dropped,
                    // so " g1, ,g2" forbids g1 and g2. A group is marked selected only when its
                    // group id equals the configured default group name; with default "g3", the
                    // remaining groups g3 and g4 come back as selected true and false.
                    linkGroupVO.setSelected(linkGroupVO.getGroupId().equals(defaultGroupName));
                    return linkGroupVO;
                })
                // 收集为列表
                .collectList()
                // 返回成功响应
                .flatMap(linkGroupVOList -> ok().bodyValue(linkGroupVOList));
    }

    /**
     * 处理链接接口
     * <pre>
     * 此方法用于处理传入的LinkStorage对象，对其进行校验和处理。
     * @param linkStorage 待处理的LinkStorage对象
     * @return 返回一个Mono<ServerResponse>对象，表示处理结果
     */
    private Mono<ServerResponse> processLink(LinkStorage linkStorage) {
        // 校验参数逻辑
        if (StringUtils.isEmpty(linkStorage.getUrl())) {
            // Checks run in a fixed order: URL present, name present, URL format, then the
            // optional logo, link page and email. The first failure is the one reported.
            return badRequest().bodyValue(failure("网站地址不能为空！"));
        }
        if (StringUtils.isEmpty(linkStorage.getDisplayName())) {
            return badRequest().bodyValue(failure("网站名称不能为空！"));
        }
        // Logo and link-page URLs are optional, and each is format-checked only when it is
        // non-empty.
        if (!LinksUtil.isValidUrl(linkStorage.getUrl())) {
            return badRequest().bodyValue(failure("网站地址格式有误！"));
        }
        if (!StringUtils.isEmpty(linkStorage.getLogo())) {
            if (!LinksUtil.isValidUrl(linkStorage.getLogo())) {
                return badRequest().bodyValue(failure("网站Logo地址格式有误！"));
            }
        }
        if (!StringUtils.isEmpty(linkStorage.getLinkPageUrl())) {
            if (!LinksUtil.isValidUrl(linkStorage.getLinkPageUrl())) {
                return badRequest().bodyValue(failure("友情链接页面地址格式有误！"));
            }
        }
        if (!StringUtils.isEmpty(linkStorage.getEmail())) {
            if (!commonUtil.isValidEmail(linkStorage.getEmail())) {
                return badRequest().bodyValue(failure("邮箱格式有误！"));
            }
        }

        // 检查链接是否已存在
        return linksService.fetchByUrl(linkStorage.getUrl())
                .flatMap(linkHas -> handleExistingLink())
                .switchIfEmpty(createNewLink(linkStorage))
                .onErrorResume(this::handleErrorResponse);
    }


    /**
     * 检查链接是否存在
     * <pre>
     * 此方法根据传入的链接存储对象，查询链接是否存在于服务器中。
     * @param linkStorage 链接存储对象，包含需要查询的链接信息
     * @return 返回一个Mono对象，包含服务器响应
     */
    private Mono<ServerResponse> checkLink(LinkStorage linkStorage) {
        // 根据链接查询是否存在
        return linksService.fetchByUrl(linkStorage.getUrl())
                // 如果存在，则处理已存在的链接
                .flatMap(linkHas -> handleExistingLink())
                // 如果不存在，则创建一个新的链接进行检查
                .switchIfEmpty(createNewLinkForCheck(linkStorage))
                // 如果发生错误，则恢复并处理错误
                .onErrorResume(this::handleErrorResponse);
    }

    /**
     * 处理去检查已存在的链接
     * <pre>
     * 此方法用于处理已存在的链接，返回一个失败响应。
     * @return 返回一个Mono<ServerResponse>对象，包含失败信息。
     */
    private Mono<ServerResponse> handleExistingLink() {
        // Shared by processLink and checkLink: a URL that already exists as a published link is
        // rejected whether it is being submitted or approved.
        return badRequest().bodyValue(failure("链接已存在！"));
    }

    /**
     * 处理存储中已存在的链接
     * <pre>
     * 当检测到存储中已存在相同的链接时，此方法将构造一个成功的响应，并返回给客户端。
     * @return 返回一个Mono<ServerResponse>对象，包含一个成功的响应消息。
     */
    private Mono<ServerResponse> handleExistingStorage() {
        // A second submission of a URL that is already pending gets the normal success message,
        // and no second pending record is written.
        return ok().bodyValue(success("友链申请已提交，请等待审核！"));
    }

    /**
     * 处理错误响应
     * <pre>
     * 当服务器端发生错误时，此函数将被调用，返回一个包含错误信息的HTTP响应。
     * @param throwable 发生的异常，包含错误信息。
     * @return 返回一个Mono<ServerResponse>对象，其中包含了错误信息。
     */
    private Mono<ServerResponse> handleErrorResponse(Throwable throwable) {
        // Any error in a chain that resumes here becomes a bad request whose message is the
        // exception message, which can be null.
        return badRequest().bodyValue(failure(throwable.getMessage()));
    }


    /**
     * 创建新链接接口
     * <pre>
     * 此方法用于验证并创建新的链接存储对象，如果验证通过，则保存到数据库，并发送邮件通知。
     * @param linkStorage 链接存储对象，包含需要保存的链接信息。
     * @return 返回一个Mono对象，包含服务器响应。
     */
    private Mono<ServerResponse> createNewLink(LinkStorage linkStorage) {
        // processLink calls this while it assembles its chain, so everything before the first
        // returned Mono (the own-site check, the favicon lookup and the link-page checks) runs
        // even when fetchByUrl then finds an existing link. Only the returned Mono is discarded in
        // that case.
        LinksSubmitConfig config = pluginCacheManager.getConfig();
        String domain = commonUtil.getDomain();
        String linkPageUrl = linkStorage.getLinkPageUrl();
        // checkFlag starts as the auto-audit setting and decides at the end whether the link is
        // published at once (true) or stored as pending (false).
        boolean checkFlag = config.getBasicSetting().isAutoAudit();

        // 验证用户输入的地址是否是本站
        if (LinksUtil.hasLinkByUrl(linkStorage.getUrl(), domain)) {
            return badRequest().bodyValue(failure("请不要输入本站地址！"));
        }
        if (StringUtils.isEmpty(linkStorage.getLogo())) {
            //尝试获取网站favicon
            String favicon = LinksUtil.getFavicon(linkStorage.getUrl());
            if (!StringUtils.isEmpty(favicon) && LinksUtil.checkFavicon(favicon)) {
                linkStorage.setLogo(favicon);
            }
        }

        // Traces of the flag: auto-audit on and link-check off publishes at once. Auto-audit on
        // and link-check on publishes only if a link page is given and passes. Auto-audit off
        // still checks a given link page but stays pending. Any case without a link page, other
        // than the first, stays pending.
        if (config.getBasicSetting().isAutoAudit() && !config.getBasicSetting().isCheckLink()) {
            checkFlag = true;
        } else {
            // 如果开启了检查，但用户又没有提交友链页面，则checkFlag设为false
            if (ObjectUtil.isEmpty(linkPageUrl)) {
                checkFlag = false;
            } else {
                // 验证友链页面是否与提交的链接相同
                if (!linkPageUrl.startsWith(linkStorage.getUrl())) {
                    return badRequest().bodyValue(failure("提交的友链页面地址与网站地址不匹配！"));
                }

                // 检查友链页面是否有本站链接
                if (!LinksUtil.hasLinkByHtml(linkPageUrl, domain) && !LinksUtil.hasLinkByChinaz(linkPageUrl, domain)) {
                    return badRequest().bodyValue(failure("贵站暂未添加本站友情链接！请先添加本站友链后重新提交申请！"));
                } else {
                    // Marks the record as verified, and this mark is kept even when auto-audit is
                    // off and the record goes to pending storage.
                    linkStorage.setChecked(true);
                }
            }
        }
        if (checkFlag) {
            return linksService.create(linkStorage)
                    .flatMap(linkNew -> {
                        // The admin mail is started with subscribe and not awaited, so a slow or
                        // failed mail never changes the response.
                        if (config.getBasicSetting().isSendEmail()) {
                            // 通知管理员
                            commonUtil.sendMail(config.getBasicSetting().getAdminEmail(), NotificationType.CREATE, linkStorage, config).subscribe();
                        }
                        // A null compatibility setting counts as off. When the setting is on and
                        // an RSS URL is present, the success response waits for
                        // createFriendByLinkStorage to emit.
                        if (Boolean.TRUE.equals(config.getAdvancedSetting().getCompatibleFriend()) &&
                                ObjectUtil.isNotEmpty(linkStorage.getRssUrl())) {
                            return friendService.createFriendByLinkStorage(linkStorage)
                                    .flatMap(friend -> ok().bodyValue(success("友链提交成功！")));
                        } else {
                            return ok().bodyValue(success("友链提交成功！"));
                        }
                    });
        } else {
            // Pending path: an existing pending record for the URL short-circuits to
            // handleExistingStorage; otherwise a new record is created and the admin gets an AUDIT
            // mail instead of CREATE.
            return linkStorageService.fetchByUrl(linkStorage.getUrl())
                    .flatMap(linkStorageHas -> handleExistingStorage())
                    .switchIfEmpty(
                            linkStorageService.create(linkStorage)
                                    .flatMap(linkStorageNew -> {
                                        if (config.getBasicSetting().isSendEmail()) {
                                            // 通知管理员
                                            commonUtil.sendMail(config.getBasicSetting().getAdminEmail(), NotificationType.AUDIT, linkStorage, config).subscribe();
                                        }
                                        if (Boolean.TRUE.equals(config.getAdvancedSetting().getCompatibleFriend()) &&
                                                ObjectUtil.isNotEmpty(linkStorage.getRssUrl())) {
                                            return friendService.createFriendByLinkStorage(linkStorage)
                                                    .flatMap(friend -> ok().bodyValue(success("友链提交成功，请等待审核！")));
                                        } else {
                                            return ok().bodyValue(success("友链提交成功，请等待审核！"));
                                        }
                                    })
                    )
                    .onErrorResume(this::handleErrorResponse);
        }
    }

    // 审核通过：将待审核的链接转为正式链接并删除待审核记录，然后通知申请人
    private Mono<ServerResponse> createNewLinkForCheck(LinkStorage linkStorage) {
        // The published link is built from the stored pending record, not from the request body,
        // so only the URL in the body matters for lookup and deletion. The ok response is deferred
        // until the create and delete steps complete.
        return linkStorageService.fetchByUrl(linkStorage.getUrl())
                .flatMap(linkStorageData -> linksService.create(linkStorageData)
                        .flatMap(linkNew -> linkStorageService.delete(linkStorage.getUrl()))
                        .then(Mono.defer(() -> ok().bodyValue(success("友链审核通过！"))))
                )
                .doOnNext(success -> {
                    // Config is read once the approval response is built, so a URL with no
                    // pending record mails nobody. The applicant mail goes to the email in the
                    // request body, not the stored one.
                    LinksSubmitConfig config = pluginCacheManager.getConfig();
                    // The AUDITED mail, like the other notification mails, is fired with subscribe
                    // and does not delay the response.
                    if (config.getBasicSetting().isSendEmail()) {
                        // 通知申请人
                        commonUtil.sendMail(linkStorage.getEmail(), NotificationType.AUDITED, linkStorage, config).subscribe();
                    }
                })
                .doOnError(error -> log.error("Error in link creation and email notification process", error))
                .switchIfEmpty(Mono.defer(() -> badRequest().bodyValue(failure("待审核的友链不存在！"))));
    }

    /**
     * 发送邮件接口
     * <pre>
     * 此方法用于发送申请审核结果的通知邮件。
     * @param serverRequest 服务器请求对象，包含需要发送邮件的链接存储对象。
     * @return 返回一个Mono对象，包含服务器响应。
     */
    @Override
    public Mono<ServerResponse> sendEmail(ServerRequest serverRequest) {
        // The body's description becomes the mail text, and the boolean from sendMail picks
        // between ok and bad request. No auth check guards this handler.
        return serverRequest.bodyToMono(LinkStorage.class)
                .flatMap(linkStorage -> commonUtil.sendMail(linkStorage.getEmail(), "友链申请审核结果通知", linkStorage.getDescription())
                        .flatMap(result -> {
                            if (result) {
                                return ok().bodyValue(success("邮件发送成功！"));
                            } else {
                                return badRequest().bodyValue(failure("邮件发送失败！"));
                            }
                        }));
    }

    /**
     * 发送验证码接口
     * <pre>
     * 此方法用于发送验证码到指定邮箱。
     * @param serverRequest 服务器请求对象，包含邮箱信息。
     * @return 返回一个Mono对象，包含服务器响应。
     */
    @Override
    public Mono<ServerResponse> sendVerifyCode(ServerRequest serverRequest) {
        return serverRequest.bodyToMono(LinkStorage.class)
                .flatMap(linkStorage -> {
                    // An empty email skips the format check, so a code is still generated and a
                    // send is attempted for it; the send result then decides the response.
                    if (!StringUtils.isEmpty(linkStorage.getEmail()) && !commonUtil.isValidEmail(linkStorage.getEmail())) {
                        return badRequest().bodyValue(failure("邮箱格式有误！"));
                    }
                    // The code is keyed by the email, which is what validateVerifyCode in
                    // createByAuto checks against.
                    String verifyCode = commonUtil.generateVerifyCode(linkStorage.getEmail());
                    String msg = "您的验证码为：" + verifyCode + "，请在5分钟内输入。如非本人操作，请忽略此邮件。";
                    return commonUtil.sendMail(linkStorage.getEmail(), "友链申请验证码", msg)
                            .flatMap(result -> {
                                if (result) {
                                    return ok().bodyValue(success("邮件发送成功！"));
                                } else {
                                    return badRequest().bodyValue(failure("邮件发送失败！"));
                                }
                            });
                });
    }

    /**
     * 发送图形验证码接口
     * <pre>
     * 此方法用于生成图形验证码图片并返回给客户端。
     * @param serverRequest 服务器请求对象
     * @return 返回一个包含PNG格式图形验证码的Mono对象
     */
    @Override
    public Mono<ServerResponse> captcha(ServerRequest serverRequest) {
        // The captcha bytes are generated on each call and returned as a PNG body.
        byte[] captcha = commonUtil.generateCaptcha();
        return ServerResponse.ok().contentType(MediaType.IMAGE_PNG).bodyValue(captcha);
    }


    // 检查清理链接是否关闭状态的私有函数
    private boolean isCleanLinksClosed(LinksSubmitConfig config) {
        // Used by cleanLinks together with the next check: the sweep is skipped only when both
        // cleaning modes equal CLOSED.
        return CharSequenceUtil.equals(config.getBasicSetting().getCleanLinksInfo().getCleanLinks(), CommonConstant.CLOSED);
    }

    // 检查清理非好友链接是否关闭状态的私有函数
    private boolean isCleanNotFriendsLinksClosed(LinksSubmitConfig config) {
        return CharSequenceUtil.equals(config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinks(), CommonConstant.CLOSED);
    }

    // 处理单个链接的私有函数
    private Mono<Void> cleanLinkProcess(Link link, LinksSubmitConfig config) {
        // The link-page URL comes from the link's annotations and stays null when there are none,
        // which turns off the non-friend deletion and move branch below.
        String linkPageUrl = ObjectUtil.isNotEmpty(link.getMetadata().getAnnotations())
                ? link.getMetadata().getAnnotations().get("linkPageUrl")
                : null;
        // Null settings become empty strings so that the contains tests below work. contains is a
        // substring test on the raw setting, so with "g1,g2" configured, group "g1" and also group
        // "g" are exempt.
        String cleanLinksWithoutCheckGroupName = StrUtil.nullToEmpty(config.getBasicSetting().getCleanLinksInfo().getCleanLinksWithoutCheckGroupName());
        String cleanNotFriendsLinksWithoutCheckGroupName = StrUtil.nullToEmpty(config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinksWithoutCheckGroupName());

        // 第一个if分支：处理无效链接
        if (
            // 不是关闭状态
                !CharSequenceUtil.equals(config.getBasicSetting().getCleanLinksInfo().getCleanLinks(), CommonConstant.CLOSED) &&
                        // 当前分组不是无检查分组名称
                        !cleanLinksWithoutCheckGroupName.contains(link.getSpec().getGroupName()) &&
                        // 当前分组不是移动分组名称
                        !CharSequenceUtil.equals(config.getBasicSetting().getCleanLinksInfo().getCleanLinksMoveGroupName(), link.getSpec().getGroupName()) &&
                        // 网站还是无法访问或者访问超时
                        !LinksUtil.urlChecker(link.getSpec().getUrl()) &&
                        // 使用站长访问也不能访问到
                        !LinksUtil.urlCheckerByChinaz(link.getSpec().getUrl())
        ) {
            // 1. 删除
            if (CharSequenceUtil.equals(config.getBasicSetting().getCleanLinksInfo().getCleanLinks(), CommonConstant.DELETE)) {
                // Branches are tried in order and only the first whose condition holds runs. The
                // network checks sit last in each condition, so they run only after the cheaper
                // config tests pass. If a branch matches but its mode is neither DELETE nor MOVE,
                // the method falls through to the empty result at its end.
                return linksService.delete(link).then();
            } else if (
                // 2. 移动分组
                    CharSequenceUtil.equals(config.getBasicSetting().getCleanLinksInfo().getCleanLinks(), CommonConstant.MOVE)) {
                // The annotations map is replaced when it is null or empty, so the put below has a
                // map to write to.
                if (ObjectUtil.isEmpty(link.getMetadata().getAnnotations())) {
                    Map<String, String> annotations = new HashMap<>();
                    link.getMetadata().setAnnotations(annotations);
                }
                // The current group is saved under originalGroupName before the move, and the
                // restore branches below read it back when the link passes again.
                link.getMetadata().getAnnotations().put("originalGroupName", link.getSpec().getGroupName());
                link.getSpec().setGroupName(config.getBasicSetting().getCleanLinksInfo().getCleanLinksMoveGroupName());
                return linksService.update(link).then();
            }
        }
        // 第二个if分支：处理非好友链接
        else if (!CharSequenceUtil.equals(
                config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinks(), CommonConstant.CLOSED) &&
                CharSequenceUtil.isNotBlank(linkPageUrl) &&
                // 当前分组不是无检查分组名称
                !cleanNotFriendsLinksWithoutCheckGroupName.contains(link.getSpec().getGroupName()) &&
                // 当前分组不是移动分组名称
                !CharSequenceUtil.equals(config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinksMoveGroupName(), link.getSpec().getGroupName()) &&
                !LinksUtil.hasLinkByHtml(linkPageUrl, commonUtil.getDomain()) &&
                !LinksUtil.hasLinkByChinaz(linkPageUrl, commonUtil.getDomain())
        ) {
            // 1. 删除
            if (CharSequenceUtil.equals(config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinks(), CommonConstant.DELETE)) {
                // Same delete-or-move handling as the unreachable-link branch, but driven by the
                // non-friend setting and its own move group.
                return linksService.delete(link).then();
            } else if (
                // 2. 移动分组
                    CharSequenceUtil.equals(config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinks(), CommonConstant.MOVE)) {
                if (ObjectUtil.isEmpty(link.getMetadata().getAnnotations())) {
                    Map<String, String> annotations = new HashMap<>();
                    link.getMetadata().setAnnotations(annotations);
                }
                link.getMetadata().getAnnotations().put("originalGroupName", link.getSpec().getGroupName());
                link.getSpec().setGroupName(config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinksMoveGroupName());
                return linksService.update(link).then();
            }
        }
        // 第三个if分支：处理移动分组的情况
        else if (
            // 不是关闭状态
                !CharSequenceUtil.equals(config.getBasicSetting().getCleanLinksInfo().getCleanLinks(), CommonConstant.CLOSED) &&
                        // 当前分组不是无检查分组名称
                        !cleanLinksWithoutCheckGroupName.contains(link.getSpec().getGroupName()) &&
                        // 当前分组是移动分组名称
                        CharSequenceUtil.equals(link.getSpec().getGroupName(), config.getBasicSetting().getCleanLinksInfo().getCleanLinksMoveGroupName())
        ) {
            // Links in the unreachable move group are restored once either reachability check
            // passes; links that are still unreachable are left where they are.
            if (LinksUtil.urlChecker(link.getSpec().getUrl()) || LinksUtil.urlCheckerByChinaz(link.getSpec().getUrl())) {
                Map<String, String> annotations = link.getMetadata().getAnnotations();
                if (ObjectUtil.isEmpty(annotations)) {
                    annotations = new HashMap<>();
                    link.getMetadata().setAnnotations(annotations);
                }
                // A missing or blank saved group falls back to the default group name. If that is
                // also blank, nothing is updated.
                String originalGroupName = annotations.get("originalGroupName");
                // 如果没有，就是默认分组
                originalGroupName = CharSequenceUtil.blankToDefault(originalGroupName, config.getBasicSetting().getGroupName());
                if (CharSequenceUtil.isNotBlank(originalGroupName)) {
                    link.getSpec().setGroupName(originalGroupName);
                    // The saved name is removed so that a later move records the group the link
                    // had at that time.
                    annotations.remove("originalGroupName");
                    link.getMetadata().setAnnotations(annotations);
                    return linksService.update(link).then();
                }
            }
            // 第四个if分支：处理非好友链接移动分组的情况
        } else if (
            // 不是关闭状态
                !CharSequenceUtil.equals(config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinks(), CommonConstant.CLOSED) &&
                        // 当前分组不是无检查分组名称
                        !cleanNotFriendsLinksWithoutCheckGroupName.contains(link.getSpec().getGroupName()) &&
                        // 当前分组是移动分组名称
                        CharSequenceUtil.equals(link.getSpec().getGroupName(), config.getBasicSetting().getCleanNotFriendsLinksInfo().getCleanNotFriendsLinksMoveGroupName()) && (
                        // html可检测
                        LinksUtil.hasLinkByHtml(linkPageUrl, commonUtil.getDomain()) ||
                                // 使用站长也可检测
                                LinksUtil.hasLinkByChinaz(linkPageUrl, commonUtil.getDomain())
                )
        ) {
            // Reached only when the link page again links to this domain by either check, so the
            // link returns from the non-friend move group.
            Map<String, String> annotations = link.getMetadata().getAnnotations();
            if (ObjectUtil.isEmpty(annotations)) {
                annotations = new HashMap<>();
                link.getMetadata().setAnnotations(annotations);
            }
            String originalGroupName = annotations.get("originalGroupName");
            originalGroupName = CharSequenceUtil.blankToDefault(originalGroupName, config.getBasicSetting().getGroupName());
            if (CharSequenceUtil.isNotBlank(originalGroupName)) {
                link.getSpec().setGroupName(originalGroupName);
                annotations.remove("originalGroupName");
                link.getMetadata().setAnnotations(annotations);
                return linksService.update(link).then();
            }
        }
        // Links that match no branch produce no update, and the sweep moves on to the next link.
        return Mono.empty();
    }


    /**
     * 清理失效链接
     * <pre>
     * 此方法定时任务用于清理失效链接。
     */
    @Async
    @Override
    public void cleanLinks() {
        // Runs asynchronously through @Async. A failed auth check deletes the license and skips
        // the sweep.
        boolean checked = lywqPluginsUtil.checkAuth();
        if (!checked) {
            lywqPluginsUtil.deleteLicense();
        } else {
            log.info("Executing scheduled task to clean links");
            LinksSubmitConfig config = pluginCacheManager.getConfig();

            // When both cleaning modes are closed the sweep ends before listing links, which
            // avoids any network checks.
            if (isCleanLinksClosed(config) &&
                    isCleanNotFriendsLinksClosed(config)) {
                return;
            }
            // Links are processed concurrently through flatMap. subscribe starts the work, and the
            // method returns without waiting, so no caller sees the outcome.
            linksService.list()
                    .flatMapMany(Flux::fromIterable)
                    .flatMap(link -> cleanLinkProcess(link, config))
                    .subscribe();
        }
    }

    /**
     * Constructor injection of all six collaborators; none are replaced after construction.
     */
    public LinksSubmitServiceImpl(LinkStorageService linkStorageService, LinksService linksService, CommonUtil commonUtil, LywqPluginsUtil lywqPluginsUtil, PluginCacheManager pluginCacheManager, FriendService friendService) {
        this.linkStorageService = linkStorageService;
        this.linksService = linksService;
        this.commonUtil = commonUtil;
        this.lywqPluginsUtil = lywqPluginsUtil;
        this.pluginCacheManager = pluginCacheManager;
        this.friendService = friendService;
    }
}
