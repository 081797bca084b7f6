/*
 * Runs the plugin end to end through WebTestClient against the application on a random port, with
 * seed.yaml in the in-memory extension store and GreenMail receiving SMTP. configure copies the
 * stored plugin ConfigMap, edits one group's JSON and hands the result only to PluginCacheManager.
 * The stored ConfigMap therefore keeps its defaults, and restoreConfig, run after each test, loads
 * them back into the cache. Tests that add extensions to the store delete them or restore them in
 * finally blocks, so later tests start from the seed.
 */
package stubs.halo;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

import run.halo.app.extension.ConfigMap;
import run.halo.app.extension.Metadata;
import run.halo.app.extension.Scheme;
import run.halo.app.extension.SchemeManager;
import run.halo.app.extension.Secret;
import run.halo.app.extension.Unstructured;

import site.melvitro.linksSubmit.LinksSubmitPlugin;
import site.melvitro.linksSubmit.scheme.Link;
import site.melvitro.linksSubmit.scheme.LinkStorage;
import site.melvitro.linksSubmit.service.LinksSubmitService;
import site.melvitro.linksSubmit.utils.PluginCacheManager;

/**
 * 插件各项工作经 Halo 替身运行：插件中心不可达，授权检查一律拒绝
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "halo.seed=seed.yaml")
class LinksSubmitJobsTest {

    static final String API = "/apis/linksSubmit.melvitro.site/v1alpha1/";
    static final String REFUSED = "友链自助提交插件暂未获取授权！";

    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    WebTestClient web;
    @Autowired
    MemoryExtensionClient client;
    @Autowired
    PluginCacheManager pluginCacheManager;
    @Autowired
    LinksSubmitPlugin plugin;
    @Autowired
    SchemeManager schemeManager;
    @Autowired
    LinksSubmitService linksSubmitService;

    /**
     * 以默认配置为基础修改某一组设置
     */
    void configure(String group, Consumer<ObjectNode> change) throws Exception {
        Map<String, String> data = new java.util.HashMap<>(client.fetch(ConfigMap.class, "plugin-links-submit-config").orElseThrow().getData());
        ObjectNode node = (ObjectNode) Unstructured.OBJECT_MAPPER.readTree(data.get(group));
        change.accept(node);
        data.put(group, node.toString());
        pluginCacheManager.putConfig(data);
    }

    @AfterEach
    void restoreConfig() {
        pluginCacheManager.putConfig(client.fetch(ConfigMap.class, "plugin-links-submit-config").orElseThrow().getData());
    }

    String post(String path, String body, int status) {
        return web.post().uri(API + path).contentType(MediaType.APPLICATION_JSON).bodyValue(body)
            .exchange().expectStatus().isEqualTo(status).expectBody(String.class).returnResult().getResponseBody();
    }

    String get(String path) {
        return web.get().uri(path).exchange().expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void pluginStartRegistersSchemeAndSchedulesCleaningAndStopUndoesBoth() throws Exception {
        Field field = LinksSubmitPlugin.class.getDeclaredField("cleanLinksTask");
        field.setAccessible(true);
        Scheme scheme = Scheme.buildFromType(LinkStorage.class);
        assertThat(schemeManager.schemes()).contains(scheme);
        ScheduledFuture<?> task = (ScheduledFuture<?>) field.get(plugin);
        assertThat(task.isDone()).isFalse();
        plugin.stop();
        assertThat(task.isCancelled()).isTrue();
        assertThat(schemeManager.schemes()).doesNotContain(scheme);
        // A six-field cron that fires every second puts the next run at most 1000 ms away, which
        // the delay check after the restart relies on.
        configure("basicSetting", basic -> basic.put("cleanLinksCornExpression", "* * * * * *"));
        plugin.start();
        assertThat(schemeManager.schemes()).contains(scheme);
        assertThat(((ScheduledFuture<?>) field.get(plugin)).getDelay(TimeUnit.MILLISECONDS)).isLessThanOrEqualTo(1000);
        plugin.stop();
        // Puts the default settings back and starts the plugin again, so later tests find its
        // scheme registered and its task scheduled.
        restoreConfig();
        plugin.start();
    }

    @Test
    void submitAndCheckAreRefusedWithoutLicenceAndWriteNothing() {
        String link = "{\"url\":\"https://friend.example.org\",\"displayName\":\"朋友\",\"email\":\"a@b.com\"}";
        assertThat(post("submit?verifyCode=abcd", link, 400)).contains(REFUSED);
        assertThat(post("submit", link, 400)).contains(REFUSED);
        assertThat(post("check", link, 400)).contains(REFUSED);
        assertThat(client.list(LinkStorage.class, null, null)).isEmpty();
        assertThat(client.list(Link.class, null, null)).isEmpty();
    }

    @Test
    void linkGroupsOrderedWithoutForbiddenAndDefaultSelected() throws Exception {
        configure("basicSetting", basic -> basic.put("groupName", "link-group-friends")
            .put("forbidSelectedGroupName", " link-group-invalid ,"));
        web.get().uri(API + "linkGroups").exchange().expectStatus().isOk().expectBody()
            .jsonPath("$.length()").isEqualTo(2)
            .jsonPath("$[0].groupId").isEqualTo("link-group-tech")
            .jsonPath("$[0].selected").isEqualTo(false)
            .jsonPath("$[1].groupId").isEqualTo("link-group-friends")
            .jsonPath("$[1].displayName").isEqualTo("好友")
            .jsonPath("$[1].selected").isEqualTo(true);
    }

    @Test
    void sendEmailDeliversReviewResultAndRefusesBadAddress() throws Exception {
        assertThat(post("sendEmail", "{\"email\":\"visitor@example.com\",\"description\":\"<p>已通过</p>\"}", 200)).contains("邮件发送成功！");
        assertThat(greenMail.waitForIncomingEmail(1)).isTrue();
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertThat(mail.getSubject()).isEqualTo("友链申请审核结果通知");
        assertThat(mail.getFrom()[0].toString()).endsWith("<links@localhost>");
        assertThat(mail.getContent().toString()).contains("已通过");
        assertThat(post("sendEmail", "{\"email\":\"not-an-address\",\"description\":\"x\"}", 400)).contains("邮件发送失败！");
        Secret emailSetting = client.fetch(Secret.class, "notifier-setting-secret").orElseThrow();
        String enabled = emailSetting.getStringData().get("default-email-notifier.json");
        emailSetting.getStringData().put("default-email-notifier.json", enabled.replace("\"enable\": true", "\"enable\": false"));
        client.update(emailSetting);
        try {
            assertThat(post("sendEmail", "{\"email\":\"visitor@example.com\",\"description\":\"x\"}", 400)).contains("邮件发送失败！");
            assertThat(greenMail.getReceivedMessages()).hasSize(1);
        } finally {
            emailSetting.getStringData().put("default-email-notifier.json", enabled);
            client.update(emailSetting);
        }
    }

    @Test
    void sendVerifyCodeMailsSixDigitsAndRefusesMalformedAddress() throws Exception {
        assertThat(post("sendVerifyCode", "{\"email\":\"visitor@example.com\"}", 200)).contains("邮件发送成功！");
        assertThat(greenMail.waitForIncomingEmail(1)).isTrue();
        MimeMessage mail = greenMail.getReceivedMessages()[0];
        assertThat(mail.getSubject()).isEqualTo("友链申请验证码");
        assertThat(mail.getAllRecipients()[0].toString()).isEqualTo("visitor@example.com");
        assertThat(mail.getContent().toString()).containsPattern("\\d{6}");
        assertThat(post("sendVerifyCode", "{\"email\":\"visitor@\"}", 400)).contains("邮箱格式有误！");
        assertThat(post("sendVerifyCode", "{\"email\":\"first.last+links@example.com\"}", 200)).contains("邮件发送成功！");
        assertThat(greenMail.waitForIncomingEmail(2)).isTrue();
    }

    @Test
    void captchaIsPng() {
        byte[] png = web.get().uri(API + "captcha").exchange().expectStatus().isOk()
            .expectHeader().contentType(MediaType.IMAGE_PNG).expectBody(byte[].class).returnResult().getResponseBody();
        assertThat(new String(png, 1, 3)).isEqualTo("PNG");
    }

    @Test
    void versionBadgeFromBadgeService() {
        String svg = web.get().uri(API + "version").exchange().expectStatus().isOk()
            .expectHeader().contentType("image/svg+xml").expectBody(String.class).returnResult().getResponseBody();
        assertThat(svg).contains("<svg", "未授权", "V1.0.0", "fill=\"red\"");
    }

    @Test
    void licenceScreensRefuse() {
        Map<String, String> answers = Map.of("hasAuth", "未授权！", "authStatus", "授权失败！", "reAuth", "授权失败！",
            "getAuthUser", "未查询到注册用户！", "doAuth?authUser=someone", "用户名不存在！", "doAuth", "用户名不能为空！",
            "checkVersion", "当前版本已是最新版本", "hasSubmitted", "已提交！");
        answers.forEach((path, msg) -> assertThat(get(API + "pluginAuth/" + path)).contains("\"msg\":\"" + msg + "\""));
        assertThat(get(API + "pluginAuth/getCurrentDomain")).contains("\"data\":\"localhost:8090\"");
    }

    @Test
    void cleanLinksRefusedLeavesUnreachableLink() throws Exception {
        Link link = new Link();
        Metadata metadata = new Metadata();
        metadata.setName("unreachable");
        link.setMetadata(metadata);
        Link.LinkSpec spec = new Link.LinkSpec();
        spec.setUrl("http://127.0.0.1:1/");
        spec.setGroupName("link-group-friends");
        link.setSpec(spec);
        client.create(link);
        try {
            configure("basicSetting", basic -> basic.with("cleanLinksInfo").put("cleanLinks", "delete"));
            linksSubmitService.cleanLinks();
            Thread.sleep(500);
            assertThat(client.fetch(Link.class, "unreachable")).isPresent();
        } finally {
            client.delete(link);
        }
    }

    @Test
    void submitPageKeepsContentWhileRefusedAndGetsHeadTags() {
        String page = get("/links-submit");
        assertThat(page).contains("<links-submit-html></links-submit-html>").doesNotContain("linksSubmit-form");
        assertThat(page).contains("/plugins/LinksSubmit/assets/static/linksSubmitOne.css?version=1.0.0",
            "--text-color: #333333;", "/plugins/LinksSubmit/assets/static/linkssubmit.js?version=1.0.0");
        assertThat(get("/plugins/LinksSubmit/assets/static/linkssubmit.js")).contains("function linksSubmitAction");
        assertThat(get("/")).doesNotContain("linkssubmit.js", "linksSubmitOne.css");
    }

    @Test
    void popupModeInjectsOnEveryPageWithFloatButton() throws Exception {
        ObjectNode about = Unstructured.OBJECT_MAPPER.createObjectNode().put("apiVersion", "content.halo.run/v1alpha1")
            .put("kind", "SinglePage").put("content", "<p>关于</p>");
        about.putObject("metadata").put("name", "about");
        client.put(about);
        assertThat(get("/about")).doesNotContain("linkssubmit.js", "linksSubmit-overlay");
        configure("advancedSetting", advanced -> {
            advanced.put("displayType", "popup");
            advanced.with("floatBtn").put("floatEnable", "global");
        });
        String page = get("/about");
        assertThat(page).contains("linkssubmit.js", "id=\"linksSubmit-overlay\"", "id=\"linksSubmit-form\"",
            "class=\"linksSubmit-float-btn\"", "/apis/linksSubmit.melvitro.site/v1alpha1/captcha");
        assertThat(page.indexOf("linksSubmit-overlay")).isGreaterThan(page.indexOf("</head>"));
    }
}
