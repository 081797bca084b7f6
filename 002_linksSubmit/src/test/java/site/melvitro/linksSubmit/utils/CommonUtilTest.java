/*
 * Exercises CommonUtil's one-time codes: an email code is six digits, is bound to one address and
 * is accepted once; a captcha image is a PNG whose text matches ignoring case and is accepted
 * once; email syntax is checked as well.
 */
package site.melvitro.linksSubmit.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import cn.hutool.cache.impl.TimedCache;

/**
 * 邮箱验证码与图形验证码规则
 */
class CommonUtilTest {

    /**
     * Both constructor arguments are null, so these tests pass only while the methods they call
     * leave those arguments untouched.
     */
    private final CommonUtil commonUtil = new CommonUtil(null, null);

    @Test
    void verifyCodeMatchesOnceForItsEmail() {
        String code = commonUtil.generateVerifyCode("a@b.com");
        assertTrue(code.matches("\\d{6}"));
        assertFalse(commonUtil.validateVerifyCode("c@d.com", code));
        assertFalse(commonUtil.validateVerifyCode("a@b.com", "x" + code));
        assertTrue(commonUtil.validateVerifyCode("a@b.com", code));
        // The same code fails the second time, so a successful match consumes it.
        assertFalse(commonUtil.validateVerifyCode("a@b.com", code));
    }

    @Test
    @SuppressWarnings("unchecked")
    void captchaMatchesOnceIgnoringCase() throws Exception {
        byte[] png = commonUtil.generateCaptcha();
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG of its signature.
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
        Field field = CommonUtil.class.getDeclaredField("timedCache");
        TimedCache<String, String> cache = (TimedCache<String, String>) field.get(commonUtil);
        // The captcha text is read back as the first key of the private cache, which assumes that
        // generateCaptcha left exactly one entry there.
        String code = cache.keySet().iterator().next();
        assertFalse(commonUtil.validateCaptcha(code + "x"));
        assertTrue(commonUtil.validateCaptcha(code.toUpperCase()));
        assertFalse(commonUtil.validateCaptcha(code));
        assertTrue(commonUtil.isValidEmail("a_b-c@mail.example.com"));
        assertFalse(commonUtil.isValidEmail("a@b"));
    }
}
