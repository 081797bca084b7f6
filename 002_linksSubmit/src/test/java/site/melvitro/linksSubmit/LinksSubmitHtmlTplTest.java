/*
 * Checks which template LinksSubmitHtmlTpl returns for each verification type, layout number and
 * style number, including the empty string for a choice that matches nothing.
 */
package site.melvitro.linksSubmit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LinksSubmitHtmlTplTest {

    @Test
    void templateChoices() {
        assertTrue(LinksSubmitHtmlTpl.getVerifyCodeHtmlTpl("captcha").contains("id=\"verifyCodeImg\""));
        assertTrue(LinksSubmitHtmlTpl.getVerifyCodeHtmlTpl("email").contains("sendVerifyCode(this)"));
        assertEquals("", LinksSubmitHtmlTpl.getVerifyCodeHtmlTpl("none"));
        // Layout 0 is only the ${customTpl} placeholder plus a newline, while layout 7 matches no
        // template and gives an empty string.
        assertEquals("${customTpl}\n", LinksSubmitHtmlTpl.getHtmlTpl(0));
        assertTrue(LinksSubmitHtmlTpl.getHtmlTpl(1).contains("id=\"linksSubmit-form\""));
        assertEquals("", LinksSubmitHtmlTpl.getHtmlTpl(7));
        assertEquals("", LinksSubmitHtmlTpl.getCssTpl(0));
        assertTrue(LinksSubmitHtmlTpl.getCssTpl(1).contains("linksSubmitOne.css"));
    }
}
