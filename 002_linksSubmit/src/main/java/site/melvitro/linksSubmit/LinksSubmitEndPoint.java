/*
 * Maps the HTTP routes of a link-submission plugin onto handler methods of two injected components
 * and labels each route for the springdoc OpenAPI document. endpoint() builds the top-level
 * router: one nested "pluginAuth" group, whose routes come from nestedPluginAuth(), plus POST and
 * GET routes that call LinksSubmitService or LywqPluginsUtil. groupVersion() gives the API group
 * and version this custom endpoint reports to Halo. The only state is the two final dependencies
 * and the constant tag, all fixed once the bean is built.
 */
package site.melvitro.linksSubmit;

import lombok.RequiredArgsConstructor;
import org.springdoc.core.fn.builders.operation.Builder;
import org.springdoc.webflux.core.fn.SpringdocRouteBuilder;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.server.RequestPredicates;
import org.springframework.web.reactive.function.server.RouterFunction;
import org.springframework.web.reactive.function.server.ServerResponse;

import run.halo.app.core.extension.endpoint.CustomEndpoint;
import run.halo.app.extension.GroupVersion;

import site.melvitro.linksSubmit.service.LinksSubmitService;
import site.melvitro.linksSubmit.utils.LywqPluginsUtil;

/**
 * Lombok's generated constructor takes only the two uninitialized final fields; tag is set inline,
 * so it is not a constructor argument.
 */
@Component
@RequiredArgsConstructor
public class LinksSubmitEndPoint implements CustomEndpoint {

    /**
     * Serves the check, sendEmail, submit, linkGroups, sendVerifyCode and captcha routes.
     */
    private final LinksSubmitService linksSubmitService;

    /**
     * Serves the top-level version route and every route in the pluginAuth group.
     */
    private final LywqPluginsUtil lywqPluginsUtil;

    /**
     * Puts every operation under one OpenAPI heading. It repeats the string parsed in
     * groupVersion(), so a change to the group or version should be made in both places.
     */
    private final String tag = "linksSubmit.melvitro.site/v1alpha1/LinksSubmit";

    /**
     * Route paths are relative, and each builder lambda only sets documentation metadata. An
     * operationId need not match its path: POST "submit" is documented as "createByAuto".
     */
    @Override
    public RouterFunction<ServerResponse> endpoint() {
        // nest() uses nestedPluginAuth as the source of the group's routes under the "pluginAuth"
        // prefix, so the auth handlers answer at paths such as pluginAuth/hasAuth, apart from the
        // top-level routes.
        return SpringdocRouteBuilder.route()
                .nest(RequestPredicates.path("pluginAuth"), this::nestedPluginAuth,
                        builder -> builder.operationId("pluginAuth")
                                .description("pluginAuth Endpoints").tag(tag))

                        .POST("check", linksSubmitService::check,
                                builder -> builder.operationId("check")
                                        .description("友链提交审核操作")
                                        .tag(tag))

                        .POST("sendEmail", linksSubmitService::sendEmail,
                                builder -> builder.operationId("sendEmail")
                                        .description("发送邮件通知")
                                        .tag(tag))

                        .POST("submit", linksSubmitService::createByAuto,
                                builder -> builder.operationId("createByAuto")
                                        .description("自助提交友链")
                                        .tag(tag))

                        .GET("linkGroups", linksSubmitService::linkGroups,
                                builder -> builder.operationId("linkGroups")
                                        .description("友链分组")
                                        .tag(tag))
                        .POST("sendVerifyCode", linksSubmitService::sendVerifyCode,
                                builder -> builder.operationId("sendVerifyCode")
                                        .description("发送验证码")
                                        .tag(tag))
                        .GET("captcha", linksSubmitService::captcha,
                                builder -> builder.operationId("captcha")
                                        .description("获取验证码")
                                        .tag(tag))

                        .GET("version", lywqPluginsUtil::version,
                                builder -> builder.operationId("version")
                                        .description("插件版本")
                                        .tag(tag))

                .build();
    }

    /**
     * Package-private and reached only through the method reference in endpoint(). All eight
     * routes are GET, including the state-changing names reAuth and doAuth.
     */
    RouterFunction<ServerResponse> nestedPluginAuth() {
        // The leading "/" on each path joins it to the "pluginAuth" prefix from the enclosing
        // nest().
        return SpringdocRouteBuilder.route()
                .GET("/checkVersion", lywqPluginsUtil::checkVersionResponse,
                        builder -> builder.operationId("checkVersionResponse")
                                .description("检查插件版本")
                                .tag(tag))
                .GET("/hasAuth", lywqPluginsUtil::hasAuthResponse,
                        builder -> builder.operationId("hasAuthResponse")
                                .description("是否存在授权")
                                .tag(tag))
                .GET("/getAuthUser", lywqPluginsUtil::getAuthUserResponse,
                        builder -> builder.operationId("getAuthUserResponse")
                                .description("获取授权用户")
                                .tag(tag))
                .GET("/authStatus", lywqPluginsUtil::authStatusResponse,
                        builder -> builder.operationId("authStatusResponse")
                                .description("授权状态")
                                .tag(tag))
                .GET("/reAuth", lywqPluginsUtil::reAuthResponse,
                        builder -> builder.operationId("reAuthResponse")
                                .description("重新授权")
                                .tag(tag))
                .GET("/doAuth", lywqPluginsUtil::doAuthResponse,
                        builder -> builder.operationId("doAuthResponse")
                                .description("提交授权")
                                .tag(tag))
                .GET("/getCurrentDomain", lywqPluginsUtil::getCurrentDomainResponse,
                        builder -> builder.operationId("getCurrentDomainResponse")
                                .description("获取当前域名")
                                .tag(tag))
                .GET("/hasSubmitted", lywqPluginsUtil::hasSubmittedResponse,
                        builder -> builder.operationId("hasSubmittedResponse")
                                .description("是否已提交")
                                .tag(tag))
                .build();
    }

    @Override
    public GroupVersion groupVersion() {
        // parseAPIVersion splits at the slash, giving group "linksSubmit.melvitro.site" and
        // version "v1alpha1".
        return GroupVersion.parseAPIVersion("linksSubmit.melvitro.site/v1alpha1");
    }
}
