/*
 * Injects a link-submission form, a popup trigger and a floating button into single pages, and
 * adds CSS, colour variables and JS to page heads and footers. handle runs for each single page's
 * content and records two flags per page name in concurrent maps: whether the page is the submit
 * page, and whether it shows the floating button. When the page is the submit page and hasAuth
 * passes, handle also puts the rendered form into the content. The head and footer process methods
 * read those flags through the template variable singlePage. Exactly one of them adds the form and
 * button markup, chosen by compatibleTheme. Every fragment comes from LinksSubmitHtmlTpl templates
 * whose ${...} placeholders are filled by one PropertyPlaceholderHelper.
 */
package site.melvitro.linksSubmit.processor;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.PropertyPlaceholderHelper;
import org.thymeleaf.context.ITemplateContext;
import org.thymeleaf.model.IModel;
import org.thymeleaf.model.IModelFactory;
import org.thymeleaf.model.IProcessableElementTag;
import org.thymeleaf.processor.element.IElementModelStructureHandler;
import org.thymeleaf.processor.element.IElementTagStructureHandler;

import reactor.core.publisher.Mono;

import run.halo.app.plugin.PluginContext;
import run.halo.app.theme.ReactiveSinglePageContentHandler;
import run.halo.app.theme.dialect.TemplateFooterProcessor;
import run.halo.app.theme.dialect.TemplateHeadProcessor;
import run.halo.app.theme.finders.vo.ExtensionVoOperator;

import site.melvitro.linksSubmit.LinksSubmitHtmlTpl;
import site.melvitro.linksSubmit.config.LinksSubmitConfig;
import site.melvitro.linksSubmit.utils.LywqPluginsUtil;
import site.melvitro.linksSubmit.utils.PluginCacheManager;

/**
 * Registered as one Spring bean, so the two flag maps are shared by every request; entries are
 * overwritten per page name and never removed here.
 */
@Component
public class LinksSubmitPageProcessor implements ReactiveSinglePageContentHandler, TemplateHeadProcessor , TemplateFooterProcessor {
    private static final Logger log = LoggerFactory.getLogger(LinksSubmitPageProcessor.class);


    private final PluginCacheManager pluginCacheManager;
    private final LywqPluginsUtil lywqPluginsUtil;
    /**
     * With the two-argument constructor, placeholders that have no property stay in the output as
     * literal text, and every value put into the Properties passed to it must be non-null, because
     * Properties rejects null values.
     */
    PropertyPlaceholderHelper placeholderHelper = new PropertyPlaceholderHelper("${", "}");
    private final PluginContext pluginContext;
    public static final String TEMPLATE_ID = "_templateId";
    /**
     * Page authors can place this tag in single-page content to choose where the form goes; handle
     * replaces every occurrence and skips the mount-location setting.
     */
    public static final String LINKS_SUBMIT_HTML = "<links-submit-html></links-submit-html>";

    /**
     * 按单页名称记录是否友链提交页面：由 handle 写入，两个 process 方法按所渲染单页的名称读取，
     * 非单页模板读不到，视为否
     */
    private final Map<String, Boolean> IS_LINKS_SUBMIT_VIEW = new ConcurrentHashMap<>();
    /**
     * 按单页名称记录是否显示悬浮按钮，同上
     */
    private final Map<String, Boolean> IS_FLOAT_BTN_VIEW = new ConcurrentHashMap<>();

    /**
     * Filled by formatScript; ${popupBtnHtml} resolves to an empty string unless the display type
     * is "popup".
     */
    String htmlScript = """
                <!-- linksSubmit start -->
                ${popupBtnHtml}
                ${linksSubmitHtml}
                <!-- linksSubmit end -->
            """;

    /**
     * Returns the same context object it receives, with its content changed only for a flagged
     * page when hasAuth is true. The flags are written for every page either way.
     */
    @Override
    public Mono<SinglePageContentContext> handle(SinglePageContentContext singlePageContent) {
        LinksSubmitConfig config = pluginCacheManager.getConfig();

        // 是否是友链提交页面
        String linksSubmitView = ObjectUtil.isNotEmpty(singlePageContent.getSinglePage().getMetadata().getAnnotations()) ? singlePageContent.getSinglePage().getMetadata().getAnnotations().get("linksSubmitPageFlag") : null;
        String pageName = singlePageContent.getSinglePage().getMetadata().getName();
        // Only the exact, case-sensitive annotation value "true" marks the page; missing
        // annotations, a missing key or any other value store false.
        IS_LINKS_SUBMIT_VIEW.put(pageName, "true".equals(linksSubmitView));

        // Built for every page, even when it is not inserted below.
        String script = formatScript(config);

        // 是否验证成功
        boolean checked = lywqPluginsUtil.hasAuth();

        // 嵌入类型
        String displayType = config.getAdvancedSetting().getDisplayType();
        // 弹窗类型
        String floatEnable = config.getAdvancedSetting().getFloatBtn().getFloatEnable();
        // 弹窗mount页面
        String floatBtnPage = config.getAdvancedSetting().getFloatBtn().getFloatMountPage();

        // 如果设置了弹窗，弹窗按钮的放置方式
        boolean popupEnable = StrUtil.equals("popup", displayType);
        // Any value other than "false", null included, counts as enabled.
        boolean floatBtnEnable = !StrUtil.equals("false", floatEnable);
        // "global" matches every page, and "singlePage" matches only the page whose name equals
        // floatMountPage; for example, floatMountPage "links" enables only the page named "links".
        boolean floatBtnPageEnable = StrUtil.equals("global", floatEnable) || (StrUtil.equals("singlePage", floatEnable) && StrUtil.equals(singlePageContent.getSinglePage().getMetadata().getName(), floatBtnPage));

        // Both outcomes are written, so a page's earlier true is replaced once the configuration
        // changes.
        if (popupEnable && floatBtnEnable && floatBtnPageEnable) {
            IS_FLOAT_BTN_VIEW.put(pageName, true);
        } else {
            IS_FLOAT_BTN_VIEW.put(pageName, false);
        }

        // The value was stored just above, so unboxing never meets null here.
        if (IS_LINKS_SUBMIT_VIEW.get(pageName) && checked) {
            String pageContent = singlePageContent.getContent();
            // 默认内容中包含<links-submit-html></links-submit-html>
            if (pageContent.contains(LINKS_SUBMIT_HTML)) {
                // 占位符
                String content = StrUtil.replace(pageContent, LINKS_SUBMIT_HTML, script);
                singlePageContent.setContent(content);
                // Returning here skips the mount-location branches, so the tag placement wins over
                // BEFORE or AFTER.
                return Mono.just(singlePageContent);
            }
            // BEFORE prepends and AFTER appends; CUSTOM, or a location matching none of the three,
            // leaves the content unchanged.
            if (LinksSubmitConfig.MountLocationEnum.BEFORE.compare(config.getBasicSetting().getMountLocation())) {
                singlePageContent.setContent(script + pageContent);
            } else if (LinksSubmitConfig.MountLocationEnum.AFTER.compare(config.getBasicSetting().getMountLocation())) {
                singlePageContent.setContent(pageContent + script);
            } else if (LinksSubmitConfig.MountLocationEnum.CUSTOM.compare(config.getBasicSetting().getMountLocation())) {
                // 自定义位置，不处理。
            }
        }
        return Mono.just(singlePageContent);
    }

    private String formatScript(LinksSubmitConfig config) {
        // The popup trigger is included only in popup mode; otherwise the template's
        // ${popupBtnHtml} becomes empty.
        String popupBtnHtml = "";
        // 判断是否使用弹窗时，才能使用btn按钮
        if (StrUtil.equals("popup", config.getAdvancedSetting().getDisplayType())) {
            popupBtnHtml = config.getAdvancedSetting().getPopupBtnHtml();
        }
        // This fragment has already had replaceHtmlVar applied before it is substituted into
        // htmlScript.
        String linksSubmitHtml = getLinksSubmitHtml(config);

        Properties props = new Properties();
        props.put("popupBtnHtml", popupBtnHtml);
        props.put("linksSubmitHtml", linksSubmitHtml);
        return placeholderHelper.replacePlaceholders(htmlScript, props);

    }


    /**
     * Head processor. In "embedded" mode it adds nothing to pages other than the flagged submit
     * page. In every other mode, every page head gets the CSS, the colour variables and the JS,
     * added after any markup.
     */
    @Override
    public Mono<Void> process(ITemplateContext context,IModel model,IElementModelStructureHandler structureHandler) {
        LinksSubmitConfig config = pluginCacheManager.getConfig();
        IModelFactory modelFactory = context.getModelFactory();
        // 嵌入模式且不是友链提交页面，则不处理
        if (StrUtil.equals("embedded", config.getAdvancedSetting().getDisplayType()) && !isPageView(IS_LINKS_SUBMIT_VIEW, context)) {
            return Mono.empty();
        }
        // 如果兼容主题
        if (config.getAdvancedSetting().getCompatibleTheme()) {
            // 弹窗内容
            if (StrUtil.equals("popup", config.getAdvancedSetting().getDisplayType())) {
                // In popup mode, the overlay form is added on every page that reaches here, not
                // only the flagged one.
                model.add(modelFactory.createText(getLinksSubmitHtml(config)));
            }
            LinksSubmitConfig.FloatBtn floatBtn = config.getAdvancedSetting().getFloatBtn();

            // "global" adds the button on every page that reaches here, whatever the display type;
            // the page flag requires popup mode plus a page match.
            if (isPageView(IS_FLOAT_BTN_VIEW, context) || StrUtil.equals("global", floatBtn.getFloatEnable())) {
                model.add(modelFactory.createText(floatBtn.getFloatBtnHtml()));
            }
        }

        // 加入页头
        model.add(modelFactory.createText(getCssHtml(config)));
        // 加入页头
        model.add(modelFactory.createText(getCssVarHtml(config)));
        // 加入页头
        model.add(modelFactory.createText(getJsHtml(config)));

        return Mono.empty();
    }

    /**
     * Footer processor. It has no embedded-mode early return and adds markup only when
     * compatibleTheme is false, the opposite of the head processor, so the markup is emitted
     * exactly once.
     */
    @Override
    public Mono<Void> process(ITemplateContext context, IProcessableElementTag tag, IElementTagStructureHandler structureHandler, IModel model) {

        LinksSubmitConfig config = pluginCacheManager.getConfig();
        IModelFactory modelFactory = context.getModelFactory();

        // 如果不是兼容主题
        if (!config.getAdvancedSetting().getCompatibleTheme()) {
            // 弹窗内容
            if (StrUtil.equals("popup", config.getAdvancedSetting().getDisplayType())) {
                model.add(modelFactory.createText(getLinksSubmitHtml(config)));
            }
            LinksSubmitConfig.FloatBtn floatBtn = config.getAdvancedSetting().getFloatBtn();

            // Here "global" puts the button in the footer of every page, because nothing returns
            // early before this point.
            if (isPageView(IS_FLOAT_BTN_VIEW, context) || StrUtil.equals("global", floatBtn.getFloatEnable())) {
                model.add(modelFactory.createText(floatBtn.getFloatBtnHtml()));
            }
        }

        return Mono.empty();

    }

    /**
     * 所渲染的单页（模板变量 singlePage）在 flags 中记为 true 时返回 true
     */
    private boolean isPageView(Map<String, Boolean> flags, ITemplateContext context) {
        // Returns false when the variable is absent or not an ExtensionVoOperator, or when handle
        // has not stored a flag under that page name.
        return context.getVariable("singlePage") instanceof ExtensionVoOperator singlePage
                && Boolean.TRUE.equals(flags.get(singlePage.getMetadata().getName()));
    }

    /**
     * With "false", the template's stylesheet is used. With "append", the template's stylesheet is
     * followed by the custom CSS. Any other value, null included, uses the custom CSS alone.
     */
    private String getCssHtml(LinksSubmitConfig config) {
        // The default stylesheet of the selected template.
        String cssHtml = LinksSubmitHtmlTpl.getCssTpl(config.getAdvancedSetting().getHtmlTpl());
        if (!StrUtil.equals("false", config.getAdvancedSetting().getUseCustomStyle())) {
            cssHtml = config.getAdvancedSetting().getCustomCss();
            if (StrUtil.equals("append", config.getAdvancedSetting().getUseCustomStyle())) {
                // The selected template's CSS comes first, then the custom CSS.
                cssHtml = LinksSubmitHtmlTpl.getCssTpl(config.getAdvancedSetting().getHtmlTpl()) + config.getAdvancedSetting().getCustomCss();
            }
        }
        // Placeholders such as ${version} inside the CSS, custom CSS included, are filled as well.
        return replaceHtmlVar(cssHtml, config);
    }

    private String getJsHtml(LinksSubmitConfig config) {
        String jsHtml = LinksSubmitHtmlTpl.LINKS_SUBMIT_JS;
        // Any value other than "false", null included, appends the custom JS after the built-in
        // script; the built-in script is always kept.
        if (!StrUtil.equals("false", config.getAdvancedSetting().getUseCustomJs())) {
            jsHtml = LinksSubmitHtmlTpl.LINKS_SUBMIT_JS + config.getAdvancedSetting().getCustomJs();
        }
        return replaceHtmlVar(jsHtml, config);
    }

    /**
     * Fills ten light and ten dark colour placeholders into one CSS template. It returns "" when
     * either colour group is missing, so the head then gets no colour variables.
     */
    private String getCssVarHtml(LinksSubmitConfig config) {
        LinksSubmitConfig.LightModeColor lightModeColor = config.getAdvancedSetting().getLightModeColor();
        LinksSubmitConfig.DarkModeColor darkModeColor = config.getAdvancedSetting().getDarkModeColor();
        // Both groups are required; with only the light group set, nothing is emitted.
        if (ObjectUtil.isNotEmpty(lightModeColor) && ObjectUtil.isNotEmpty(darkModeColor)) {
            String htmlTplOneCssColor = LinksSubmitHtmlTpl.HTML_TPL_ONE_CSS_COLOR;

            Properties colorProperties = new Properties();
            colorProperties.put("light-selector", lightModeColor.getSelector());
            colorProperties.put("light-backgroundColor", lightModeColor.getBackgroundColor());
            colorProperties.put("light-inputBackgroundColor", lightModeColor.getInputBackgroundColor());
            colorProperties.put("light-textColor", lightModeColor.getTextColor());
            colorProperties.put("light-infoColor", lightModeColor.getInfoColor());
            colorProperties.put("light-warningColor", lightModeColor.getWarningColor());
            colorProperties.put("light-successColor", lightModeColor.getSuccessColor());
            colorProperties.put("light-tipColor", lightModeColor.getTipColor());
            colorProperties.put("light-buttonColor", lightModeColor.getButtonColor());
            colorProperties.put("light-buttonActiveColor", lightModeColor.getButtonActiveColor());

            colorProperties.put("dark-selector", darkModeColor.getSelector());
            colorProperties.put("dark-backgroundColor", darkModeColor.getBackgroundColor());
            colorProperties.put("dark-inputBackgroundColor", darkModeColor.getInputBackgroundColor());
            colorProperties.put("dark-textColor", darkModeColor.getTextColor());
            colorProperties.put("dark-infoColor", darkModeColor.getInfoColor());
            colorProperties.put("dark-warningColor", darkModeColor.getWarningColor());
            colorProperties.put("dark-successColor", darkModeColor.getSuccessColor());
            colorProperties.put("dark-tipColor", darkModeColor.getTipColor());
            colorProperties.put("dark-buttonColor", darkModeColor.getButtonColor());
            colorProperties.put("dark-buttonActiveColor", darkModeColor.getButtonActiveColor());

            htmlTplOneCssColor = placeholderHelper.replacePlaceholders(htmlTplOneCssColor, colorProperties);
            return htmlTplOneCssColor;
        }
        return "";

    }

    /**
     * Shared final step of the CSS, JS and form builders, so all three accept the same five
     * placeholders: version, verifyCodeHtmlTpl, redirectPage, siteInfo and titleDiyHtml.
     */
    private String replaceHtmlVar(String html, LinksSubmitConfig config) {
        // The verification-code markup is chosen by verifyCodeType and substituted as a whole.
        String verifyCodeHtmlTpl = LinksSubmitHtmlTpl.getVerifyCodeHtmlTpl(config.getBasicSetting().getVerifyCodeType());
        String redirectPage = config.getBasicSetting().getRedirectPage();
        String siteInfo = config.getBasicSetting().getSiteInfo();
        String titleDiyHtml = config.getAdvancedSetting().getTitleDiyHtml();

        Properties props = new Properties();
        // The running plugin's version, available to templates as ${version}.
        props.put("version", this.pluginContext.getVersion());
        props.put("verifyCodeHtmlTpl", verifyCodeHtmlTpl);
        props.put("redirectPage", redirectPage);
        props.put("siteInfo", siteInfo);
        props.put("titleDiyHtml", titleDiyHtml);

        return placeholderHelper.replacePlaceholders(html, props);
    }

    /**
     * Builds the form markup in this order: pick the template, insert the custom HTML, wrap it in
     * the overlay, then fill the shared variables.
     */
    private String getLinksSubmitHtml(LinksSubmitConfig config) {
        String linksSubmitFormHtml = LinksSubmitHtmlTpl.getHtmlTpl(config.getAdvancedSetting().getHtmlTpl());

        // 如果是自定义模板，则使用自定义的替换
        if (config.getAdvancedSetting().getHtmlTpl() == 0) {
            linksSubmitFormHtml = linksSubmitFormHtml.replace("${customTpl}", config.getAdvancedSetting().getCustomHtmlTpl());
        }

        // 如果是弹窗，则包裹遮罩层
        if (StrUtil.equals("popup", config.getAdvancedSetting().getDisplayType())) {
            // A plain literal replace puts the form inside the overlay, so ${linksSubmitFormHtml}
            // never reaches the placeholder helper.
            linksSubmitFormHtml = LinksSubmitHtmlTpl.HTML_TPL_OVERLAY.replace("${linksSubmitFormHtml}", linksSubmitFormHtml);
        }
        return replaceHtmlVar(linksSubmitFormHtml, config);
    }


    /**
     * Constructor injection of the three collaborators; the placeholder helper and both maps are
     * created with the instance.
     */
    public LinksSubmitPageProcessor(PluginCacheManager pluginCacheManager, LywqPluginsUtil lywqPluginsUtil, PluginContext pluginContext) {
        this.pluginCacheManager = pluginCacheManager;
        this.lywqPluginsUtil = lywqPluginsUtil;
        this.pluginContext = pluginContext;
    }

}
