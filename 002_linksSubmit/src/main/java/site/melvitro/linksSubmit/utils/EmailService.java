/*
 * Sends HTML mail with the site's mail settings: sendEmail fetches a Halo Secret on every call,
 * takes the JSON string stored under default-email-notifier.json and passes it to send, which
 * builds a new JavaMailSenderImpl from the sender object in that JSON. The blocking SMTP work runs
 * on Reactor's boundedElastic scheduler. Every error in the chain becomes false, so callers only
 * see a boolean and never an error signal.
 */
package site.melvitro.linksSubmit.utils;

import cn.hutool.core.map.MapUtil;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;

import run.halo.app.extension.ReactiveExtensionClient;
import run.halo.app.extension.Secret;
import run.halo.app.extension.Unstructured;

/**
 * 按站点的邮件通知设置（Halo 保存在 Secret notifier-setting-secret 中）创建发送器并发送邮件
 */
@Component
public class EmailService {
    private static final Logger log = LoggerFactory.getLogger(EmailService.class);

    /**
     * Name of the Secret read by sendEmail.
     */
    private static final String SECRET_NAME = "notifier-setting-secret";
    /**
     * Key in the Secret's string data that holds the mail settings JSON.
     */
    private static final String EMAIL_SETTING_KEY = "default-email-notifier.json";

    private final ReactiveExtensionClient client;

    public EmailService(ReactiveExtensionClient client) {
        this.client = client;
    }

    /**
     * 发送 HTML 邮件，每次发送时读取站点的邮件设置
     *
     * @param to 收件人
     * @param subject 主题
     * @param html 正文
     * @return 发送成功为 true，未配置、未启用或任何失败为 false
     */
    public Mono<Boolean> sendEmail(String to, String subject, String html) {
        // A missing Secret gives an empty Mono, and a missing key gives the default "{}"; both
        // reach send as "{}", which has no enabled sender and yields false.
        return client.fetch(Secret.class, SECRET_NAME)
            .map(secret -> MapUtil.getStr(secret.getStringData(), EMAIL_SETTING_KEY, "{}"))
            .defaultIfEmpty("{}")
            .flatMap(setting -> Mono.fromCallable(() -> send(setting, to, subject, html))
                .subscribeOn(Schedulers.boundedElastic()))
            .onErrorResume(e -> {
                // Only the exception message is logged; the failure is reported to the caller as
                // false.
                log.error("邮件发送失败：{}", e.getMessage());
                return Mono.just(false);
            });
    }

    /**
     * Settings are parsed on every send and no sender is cached, so edits to the site's mail
     * settings apply to the next mail.
     */
    private boolean send(String setting, String to, String subject, String html) throws Exception {
        // path returns a missing node for absent keys, so absent fields read as false, "" or 0
        // below instead of throwing.
        JsonNode sender = Unstructured.OBJECT_MAPPER.readTree(setting).path("sender");
        // Checked before any SMTP setup, so a disabled sender costs no connection.
        if (!sender.path("enable").asBoolean()) {
            log.warn("站点未启用邮件通知，邮件未发送");
            return false;
        }
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        mailSender.setHost(sender.path("host").asText());
        mailSender.setPort(sender.path("port").asInt());
        mailSender.setUsername(sender.path("username").asText());
        mailSender.setPassword(sender.path("password").asText());
        String encryption = sender.path("encryption").asText();
        // Encryption "SSL" turns on implicit SSL and "TLS" turns on STARTTLS; the match is
        // case-sensitive, and any other value, including empty, leaves both off.
        mailSender.getJavaMailProperties().setProperty("mail.smtp.ssl.enable", String.valueOf("SSL".equals(encryption)));
        mailSender.getJavaMailProperties().setProperty("mail.smtp.starttls.enable", String.valueOf("TLS".equals(encryption)));
        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
        // From uses the sender address and display name from the settings.
        helper.setFrom(sender.path("sender").asText(), sender.path("displayName").asText());
        helper.setTo(to);
        helper.setSubject(subject);
        // true marks the body as HTML.
        helper.setText(html, true);
        // Exceptions from sending propagate to sendEmail, where they become false.
        mailSender.send(message);
        return true;
    }
}
