/*
 * Provides shared helpers for link submission: merging key/value maps, reading the host from
 * Halo's external URL, sending mail through EmailService, and issuing and checking one-time codes.
 * Email verification codes and image captchas share a single timed cache. Email codes are keyed by
 * address, and captchas are keyed by their own lowercased text. Each code must be generated before
 * it is validated. It lasts five minutes and is removed once it matches.
 */
package site.melvitro.linksSubmit.utils;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;
import cn.hutool.captcha.CaptchaUtil;
import cn.hutool.captcha.CircleCaptcha;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.util.ObjectUtil;

import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Mono;

import run.halo.app.infra.ExternalUrlSupplier;

import site.melvitro.linksSubmit.config.LinksSubmitConfig;
import site.melvitro.linksSubmit.enums.NotificationType;
import site.melvitro.linksSubmit.scheme.LinkStorage;

@Component
public class CommonUtil {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final EmailService emailService;
    private final ExternalUrlSupplier externalUrl;

    /**
     * 缓存
     */
    TimedCache<String, String> timedCache = CacheUtil.newTimedCache(1 * DateUnit.HOUR.getMillis());

    // 将多个Map合并成一个Map<String, String>
    public Map<String, String> combineMaps(List<Map<String, String>> listOfMaps) {
        Map<String, String> combinedMap = new HashMap<>();
        for (Map<String, String> map : listOfMaps) {
            // If a map has no "Key" entry, a null key is stored. A later map with the same key
            // overwrites an earlier one.
            String key = map.get("Key");
            String value = map.get("Value");
            combinedMap.put(key, value);
        }
        return combinedMap;
    }

    // 获取外部链接的主机名
    public String getExternalUrl() {
        // getHost drops any port, so the result is only the host name.
        URL externalUrlRaw = externalUrl.getRaw();
        return externalUrlRaw.getHost();
    }

    // 获取域名
    public String getDomain() {
        URL externalUrlRaw = externalUrl.getRaw();
        // getAuthority keeps the port and any user info, giving a host:port form when a port is
        // set.
        return externalUrlRaw.getAuthority();
    }

    // 发送给邮箱邮件
    public Mono<Boolean> sendMail(String email, String subject, String content) {
        // The emptiness check runs first because matches() would throw on a null address. A
        // missing or invalid address yields false without contacting EmailService.
        if (!StringUtils.isEmpty(email) && isValidEmail(email)) {
            return emailService.sendEmail(email, subject, content);
        }
        return Mono.just(false);
    }

    public Mono<Boolean> sendMail(String email, NotificationType notificationType, LinkStorage linkStorage, LinksSubmitConfig linksSubmitConfig) {
        if (!StringUtils.isEmpty(email) && isValidEmail(email)) {
            // The HTML body gets the bare host from getExternalUrl, not the authority with its
            // port.
            return emailService.sendEmail(email, notificationType.getSubject(), notificationType.getHtml(linkStorage, getExternalUrl(), linksSubmitConfig));
        }
        return Mono.just(false);
    }

    /**
     * 校验邮件
     *
     * @param email, email
     * @return boolean
     */
    public boolean isValidEmail(String email) {
        return email.matches("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");
    }

    /**
     * 生成邮箱验证码
     *
     * @param email, email
     * @return String
     */
    public String generateVerifyCode(String email) {
        // nextInt gives 0 to 999999, and %06d pads it to six digits, so 42 becomes "000042".
        String verifyCode = String.format("%06d", SECURE_RANDOM.nextInt(1000000));
        // The five-minute lifetime overrides the cache's one-hour default. A new code for the same
        // address replaces the earlier one.
        timedCache.put(email, verifyCode, DateUnit.MINUTE.getMillis() * 5);
        return verifyCode;
    }

    /**
     * 校验邮箱验证码
     *
     * @param email,
     *            email
     * @param verifyCode,
     *            验证码
     * @return boolean
     */
    public boolean validateVerifyCode(String email, String verifyCode) {
        String cacheVerifyCode = timedCache.get(email);
        // A missing or expired entry reads as null and never matches. The comparison is
        // case-sensitive.
        boolean matched = ObjectUtil.isNotEmpty(cacheVerifyCode) && cacheVerifyCode.equals(verifyCode);
        if (matched) { // 验证成功则从缓存中移除
            timedCache.remove(email);
        }
        return matched;
    }

    /**
     * 生产验证码
     *
     * @return byte[]
     */
    public byte[] generateCaptcha() {
        // 定义图形验证码的长和宽
        CircleCaptcha captcha = CaptchaUtil.createCircleCaptcha(200, 100, 4, 20);
        String captchaCode = captcha.getCode();
        // The key and value are both the lowercased code, so validation needs only the user's
        // answer.
        timedCache.put(captchaCode.toLowerCase(), captchaCode.toLowerCase(), DateUnit.MINUTE.getMillis() * 5);
        return captcha.getImageBytes();
    }

    /**
     * 验证验证码
     *
     * @param captchaCode
     *            code
     * @return boolean
     */
    public boolean validateCaptcha(String captchaCode) {
        String cacheCaptchaCode = timedCache.get(captchaCode.toLowerCase());
        // Lookup uses the lowercased input, so "AbCd" finds the "abcd" entry. equalsIgnoreCase
        // then confirms the match, and removal afterwards makes the captcha single-use.
        boolean matched = ObjectUtil.isNotEmpty(cacheCaptchaCode) && cacheCaptchaCode.equalsIgnoreCase(captchaCode);
        if (matched) {
            timedCache.remove(captchaCode.toLowerCase());
        }
        return matched;
    }

    public CommonUtil(EmailService emailService, ExternalUrlSupplier externalUrl) {
        this.emailService = emailService;
        this.externalUrl = externalUrl;
    }

}
