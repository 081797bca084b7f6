/*
 * Holds HTML, CSS and script fragments with ${...} placeholders left for the caller to fill, plus
 * three static selectors that pick a fragment by a verification-type string or an integer template
 * type. The overlay fragment wraps the form through ${linksSubmitFormHtml}. The form embeds a
 * verification widget through ${verifyCodeHtmlTpl} and a redirect target through ${redirectPage}.
 * The color block sets the CSS custom properties that the form's inline script reads back. Nothing
 * here keeps state: every field is a constant string and every method is a pure lookup.
 */
package site.melvitro.linksSubmit;

/**
 * Used only through its static members; it has no instance fields.
 */
public class LinksSubmitHtmlTpl {

    /**
     * The ${version} query parameter gives each version of the script its own URL, so a browser
     * cache holding an older copy is not reused.
     */
    public final static String LINKS_SUBMIT_JS = "<script src=\"/plugins/LinksSubmit/assets/static/linkssubmit.js?version=${version}\"></script>" + "\n";
    /**
     * The custom template is only the ${customTpl} placeholder, so the caller's own markup becomes
     * the whole fragment. getCssTpl returns no stylesheet for this type.
     */
    public final static String HTML_TPL_CUSTOM = "${customTpl}" + "\n";
    /**
     * Stylesheet for form one, versioned through the same ${version} query parameter as the
     * script.
     */
    public final static String HTML_TPL_ONE_CSS = "<link href=\"/plugins/LinksSubmit/assets/static/linksSubmitOne.css?version=${version}\" rel=\"stylesheet\" />" + "\n";
    /**
     * The :root rule takes the light values as defaults and is the only place --border-radius is
     * set. The ${light-selector} and ${dark-selector} rules then redefine the same nine
     * properties, and whichever rule matches and wins the cascade supplies the colors. checkInput
     * reads --success-color and --warning-color from the computed style of
     * document.documentElement, so the values it uses are the ones in effect on the root element.
     */
    public final static String HTML_TPL_ONE_CSS_COLOR = "<style>" + "\n" +
        ":root {" + "\n" +
        "    --border-radius: 12px;" + "\n" +
        "    --background-color: ${light-backgroundColor};" + "\n" +
        "    --input-background-color: ${light-inputBackgroundColor};" + "\n" +
        "    --text-color: ${light-textColor};" + "\n" +
        "    --info-color: ${light-infoColor};" + "\n" +
        "    --warning-color: ${light-warningColor};" + "\n" +
        "    --success-color: ${light-successColor};" + "\n" +
        "    --tip-color: ${light-tipColor};" + "\n" +
        "    --button-color: ${light-buttonColor};" + "\n" +
        "    --button-active-color: ${light-buttonActiveColor};" + "\n" +
        "}" + "\n" +
        "/* 日间模式配色 */" + "\n" +
        "${light-selector} {" + "\n" +
        "    --background-color: ${light-backgroundColor};" + "\n" +
        "    --input-background-color: ${light-inputBackgroundColor};" + "\n" +
        "    --text-color: ${light-textColor};" + "\n" +
        "    --info-color: ${light-infoColor};" + "\n" +
        "    --warning-color: ${light-warningColor};" + "\n" +
        "    --success-color: ${light-successColor};" + "\n" +
        "    --tip-color: ${light-tipColor};" + "\n" +
        "    --button-color: ${light-buttonColor};" + "\n" +
        "    --button-active-color: ${light-buttonActiveColor};" + "\n" +
        "}" + "\n" +
        "/* 夜间模式配色 */" + "\n" +
        "${dark-selector} {" + "\n" +
        "    --background-color: ${dark-backgroundColor};" + "\n" +
        "    --input-background-color: ${dark-inputBackgroundColor};" + "\n" +
        "    --text-color: ${dark-textColor};" + "\n" +
        "    --info-color: ${dark-infoColor};" + "\n" +
        "    --warning-color: ${dark-warningColor};" + "\n" +
        "    --success-color: ${dark-successColor};" + "\n" +
        "    --tip-color: ${dark-tipColor};" + "\n" +
        "    --button-color: ${dark-buttonColor};" + "\n" +
        "    --button-active-color: ${dark-buttonActiveColor};" + "\n" +
        "}" + "\n" +
        "</style>" + "\n";
    /**
     * stopPropagation on the form keeps clicks inside it from reaching the overlay's closeOverlay
     * handler. The submit button is type button, so only linksSubmitAction runs and the browser
     * never submits the form natively. Name, URL, email and code are required. checkInput runs on
     * blur. For an empty required field it resets the floating label and toasts a
     * must-not-be-empty message. Otherwise it floats the label in the success color and validates
     * URL and email inputs only. Select and textarea count as valid. A failure turns the label the
     * warning color and toasts, but only for required fields. So "abc" typed into the optional
     * logo field stays success-colored with no toast.
     */
    public final static String HTML_TPL_ONE = "<form id=\"linksSubmit-form\" class=\"linksSubmit-form\" onclick=\"event.stopPropagation()\">" + "\n" +
        "    <div class=\"linksSubmit-title-container\">" + "\n" +
        "        ${titleDiyHtml}" + "\n" +
        "    </div>" + "\n" +
        "    <div class=\"linksSubmit-input-container\">" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <input placeholder=\"\" type=\"text\" class=\"linksSubmit-input\" id=\"displayName\" name=\"displayName\" required onblur=\"checkInput(this)\">" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"displayName\">网站名称</label>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <input placeholder=\"\" type=\"url\" class=\"linksSubmit-input\" id=\"url\" name=\"url\" required onblur=\"checkInput(this)\">" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"url\">网站地址</label>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <input placeholder=\"\" type=\"url\" class=\"linksSubmit-input\" id=\"logo\" name=\"logo\" onblur=\"checkInput(this)\">" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"logo\">网站图标</label>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <select class=\"linksSubmit-input\" id=\"groupName\" name=\"groupName\" onblur=\"checkInput(this)\">" + "\n" +
        "            </select>" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"groupName\">友链分组</label>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <input placeholder=\"\" type=\"url\" class=\"linksSubmit-input\" id=\"linkPageUrl\" name=\"linkPageUrl\" onblur=\"checkInput(this)\">" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"linkPageUrl\">友链页面</label>" + "\n" +
        "            <span class=\"linksSubmit-iLabel-tip\">（贵站展示本站链接的页面地址，一般是友链页面，填写后将自动验证友链关系有效性）</span>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <input placeholder=\"\" type=\"url\" class=\"linksSubmit-input\" id=\"rssUrl\" name=\"rssUrl\" onblur=\"checkInput(this)\">" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"rssUrl\">RSS 地址</label>" + "\n" +
        "            <span class=\"linksSubmit-iLabel-tip\">（用于抓取文章）</span>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option description\">" + "\n" +
        "            <textarea placeholder=\"\" class=\"linksSubmit-input\" id=\"description\" name=\"description\" onblur=\"checkInput(this)\"></textarea>" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"description\">网站描述</label>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <input placeholder=\"\" type=\"email\" class=\"linksSubmit-input\" id=\"email\" name=\"email\" required onblur=\"checkInput(this)\">" + "\n" +
        "            <div class=\"linksSubmit-cut\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"email\">邮箱地址</label>" + "\n" +
        "            <span class=\"linksSubmit-iLabel-tip\">（用于接收通知）</span>" + "\n" +
        "        </div>" + "\n" +
        "        <div class=\"linksSubmit-input-option\">" + "\n" +
        "            <input placeholder=\"\" type=\"text\" class=\"linksSubmit-input linksSubmit-verifyCode\" id=\"verifyCode\" name=\"verifyCode\" required onblur=\"checkInput(this)\">" + "\n" +
        "            <div class=\"linksSubmit-verifyCodeDiv\">" + "\n" +
        "                ${verifyCodeHtmlTpl}" + "\n" +
        "            </div>" + "\n" +
        "            <div class=\"linksSubmit-cut linksSubmit-cut-short\"></div>" + "\n" +
        "            <label class=\"linksSubmit-iLabel\" for=\"verifyCode\">验证码</label>" + "\n" +
        "        </div>" + "\n" +
        "        <button class=\"linksSubmit-submit\" type=\"button\" onclick=\"linksSubmitAction('${redirectPage}')\">提交链接</button>" + "\n" +
        "    </div>" + "\n" +
        "</form>" + "\n" +
        "<script>" + "\n" +
        "    function getCSSVariableValue(variable) {" + "\n" +
        "        return getComputedStyle(document.documentElement).getPropertyValue(variable).trim();" + "\n" +
        "    }" + "\n" +
        "    function checkInput(e) {" + "\n" +
        "        var inputValue = e.value.trim();" + "\n" +
        "        var isValid = false;" + "\n" +
        "        var successColor = getCSSVariableValue('--success-color');" + "\n" +
        "        var warningColor = getCSSVariableValue('--warning-color');" + "\n" +
        "        if (inputValue === '' && e.required) {" + "\n" +
        "            e.parentNode.querySelector('.linksSubmit-iLabel').style.transform = '';" + "\n" +
        "            e.parentNode.querySelector('.linksSubmit-iLabel').style.color = '';" + "\n" +
        "            e.parentNode.querySelector('.linksSubmit-cut').style.transform = '';" + "\n" +
        "            var inputLabel = e.parentNode.querySelector('.linksSubmit-iLabel').innerHTML;" + "\n" +
        "            linksSubmitToast(inputLabel + '不能为空', 2000);" + "\n" +
        "        } else {" + "\n" +
        "            e.parentNode.querySelector('.linksSubmit-iLabel').style.transform = 'translateY(-30px) translateX(10px) scale(0.75)';" + "\n" +
        "            e.parentNode.querySelector('.linksSubmit-iLabel').style.color = successColor;" + "\n" +
        "            e.parentNode.querySelector('.linksSubmit-cut').style.transform = 'translateY(8px)';" + "\n" +
        "            if (e.type === 'url') {" + "\n" +
        "                isValid = validateUrl(inputValue);" + "\n" +
        "            } else if (e.type === 'email') {" + "\n" +
        "                isValid = validateEmail(inputValue);" + "\n" +
        "            } else {" + "\n" +
        "                isValid = true;" + "\n" +
        "            }" + "\n" +
        "            if (!isValid && e.required) {" + "\n" +
        "                console.log('输入值无效', e);" + "\n" +
        "                e.parentNode.querySelector('.linksSubmit-iLabel').style.color = warningColor;" + "\n" +
        "                var inputLabel = e.parentNode.querySelector('.linksSubmit-iLabel').innerHTML;" + "\n" +
        "                linksSubmitToast(inputLabel + '格式不正确', 2000);" + "\n" +
        "            }" + "\n" +
        "        }" + "\n" +
        "    }" + "\n" +
        "</script>" + "\n";
    /**
     * The overlay starts with display none. Its justify-content and align-items only take effect
     * once display becomes flex, which centers the form horizontally and pins it to the top. It is
     * fixed over the whole viewport with a 20% black tint at z-index 9999. The fadeIn animation
     * plays again each time the element goes from display none to shown. Because the form stops
     * click propagation, closeOverlay only receives clicks on the tinted area around it.
     */
    public final static String HTML_TPL_OVERLAY = "<!-- linksSubmit遮罩层 -->" + "\n" +
        "<style>" + "\n" +
        "    /* 定义动画 */" + "\n" +
        "    @keyframes fadeIn {" + "\n" +
        "        0% {" + "\n" +
        "            opacity: 0;" + "\n" +
        "        }" + "\n" +
        "        100% {" + "\n" +
        "            opacity: 1;" + "\n" +
        "        }" + "\n" +
        "    }" + "\n" +
        "    .linksSubmit-overlay {" + "\n" +
        "        background-color: rgba(0, 0, 0, 20%);" + "\n" +
        "        position: fixed;" + "\n" +
        "        top: 0;" + "\n" +
        "        left: 0;" + "\n" +
        "        width: 100%;" + "\n" +
        "        height: 100%;" + "\n" +
        "        display: none;" + "\n" +
        "        justify-content: center;" + "\n" +
        "        align-items: flex-start;" + "\n" +
        "        z-index: 9999;" + "\n" +
        "        overflow: overlay;" + "\n" +
        "        /* 添加动画属性 */" + "\n" +
        "        animation: fadeIn 0.5s ease-in-out forwards; /* 动画名称、持续时间、缓动函数、播放方向 */" + "\n" +
        "    }" + "\n" +
        "</style>" + "\n" +
        "<div class=\"linksSubmit-overlay\" id=\"linksSubmit-overlay\" onclick=\"closeOverlay(event)\">" + "\n" +
        "${linksSubmitFormHtml}" + "\n" +
        "</div>" + "\n" +
        "<!-- linksSubmit遮罩层 -->" + "\n";
    /**
     * The image requests a fresh captcha from the captcha API path each time the markup is
     * rendered. The adjacent link calls refreshVerifyCode to get another one.
     */
    public final static String verifyCodeImgTpl = "<img id=\"verifyCodeImg\" class=\"linksSubmit-verifyCodeImg\" src=\"/apis/linksSubmit.melvitro.site/v1alpha1/captcha\"" + "\n" +
        "     title=\"点击刷新验证码\"" + "\n" +
        "     alt=\"验证码\">" + "\n" +
        "<a class=\"linksSubmit-verifyCodeImg-refresh\" href=\"javascript:void(0);\" onclick=\"refreshVerifyCode()\">看不清？换一张</a>" + "\n";
    /**
     * Type button keeps this from submitting the form. The button passes itself to sendVerifyCode.
     */
    public final static String verifyCodeBtnTpl = "<button id=\"verifyCodeBtn\" class=\"linksSubmit-verifyCodeBtn\" type=\"button\" onclick=\"sendVerifyCode(this)\">获取验证码</button>" + "\n";

    /**
     * The result is meant for the form's ${verifyCodeHtmlTpl} placeholder. Any type other than the
     * two listed yields an empty string, leaving the verification div empty beside the required
     * code input. A null argument throws NullPointerException, as a switch on a null String does.
     */
    public static String getVerifyCodeHtmlTpl(String verifyCodeType) {
        return switch (verifyCodeType) {
            // 图片验证码
            case "captcha" -> verifyCodeImgTpl;
            // Email verification shows a button instead of an image.
            case "email" -> verifyCodeBtnTpl;
            // An unknown type falls through to here, for example "sms" returns "".
            default -> "";
        };
    }

    /**
     * Returns only the body markup for the type. The overlay wrapper, script tag and color block
     * are not chosen here. The Integer is unboxed for the switch, so null throws
     * NullPointerException.
     */
    public static String getHtmlTpl(Integer tplType) {
        // tplType
        // 0-自定义html
        // 1-html一号
        return switch (tplType) {
            // Type 0 returns the bare ${customTpl} placeholder, so the caller's template must
            // supply all of its own markup.
            case 0 -> HTML_TPL_CUSTOM;
            // Type 1 returns the built-in form, with its placeholders still unfilled.
            case 1 -> HTML_TPL_ONE;
            // Any other number returns "", for example 2 yields no markup at all.
            default -> "";
        };
    }

    /**
     * Takes the same tplType as getHtmlTpl, so the two calls together give matching markup and
     * stylesheet. As there, a null Integer throws NullPointerException. HTML_TPL_ONE_CSS_COLOR is
     * never returned here and has to be chosen separately.
     */
    public static String getCssTpl(Integer tplType) {
        // tplType
        // 0-自定义html，无css
        // 1-html一号，需要css
        return switch (tplType) {
            // Returning "" lets a caller concatenate the result unconditionally.
            case 0 -> "";
            // Only type 1 yields a stylesheet link, which still carries its ${version}
            // placeholder.
            case 1 -> HTML_TPL_ONE_CSS;
            // Unknown types get no stylesheet, mirroring the empty markup from getHtmlTpl, so
            // tplType 2 gives "" from both methods.
            default -> "";
        };
    }

}
