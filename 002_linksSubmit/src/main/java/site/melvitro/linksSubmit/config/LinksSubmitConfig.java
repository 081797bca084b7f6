/*
 * Holds the plugin's settings as a tree of plain Lombok beans: a root object with a basic and an
 * advanced group, each group nesting smaller beans for link cleanup rules, the float button and
 * the light and dark colour sets. Each group declares a GROUP name and a CACHE_KEY built as
 * CONFIG_MAP_NAME, a colon and that name, so BasicSetting's key is
 * plugin-links-submit-config:basicSetting and AdvancedSetting's is
 * plugin-links-submit-config:advancedSetting. Several switches are strings such as "false" or
 * "closed" rather than booleans, so code reading them must compare text, not test a flag. Fields
 * holding nested beans, lists or maps have no initialiser and stay null until set.
 * MountLocationEnum maps the stored mount location text to constants.
 */
package site.melvitro.linksSubmit.config;

import java.util.List;
import java.util.Map;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LinksSubmitConfig {
    /**
     * 配置字典的key
     */
    public static final String CONFIG_MAP_NAME = "plugin-links-submit-config";
    /**
     * 基本设置
     */
    private BasicSetting basicSetting;
    /**
     * 高级设置
     */
    private AdvancedSetting advancedSetting;

    /**
     * 基本设置
     */
    @EqualsAndHashCode(callSuper = false)
    @Data
    @Accessors(chain = true)
    public static class BasicSetting {
        /**
         * 配置字典的具体某一项
         */
        public static final String GROUP = "basicSetting";
        /**
         * 缓存Key
         */
        public static final String CACHE_KEY = CONFIG_MAP_NAME + ":" + GROUP;
        /**
         * 规则完成度
         */
        private Map slots;

        /**
         * 网站信息
         */
        private String siteInfo;
        /**
         * 验证码类型
         */
        private String verifyCodeType;
        /**
         * 表单挂载位置
         */
        private String mountLocation;
        /**
         * 自动审核
         */
        private boolean autoAudit = Boolean.FALSE;
        /**
         * 检查友链
         */
        private boolean checkLink = Boolean.FALSE;
        /**
         * 发送邮件
         */
        private boolean sendEmail = Boolean.FALSE;
        /**
         * 管理员邮箱
         */
        private String adminEmail;
        /**
         * 分组名称
         */
        private String groupName;
        /**
         * 禁止选择的分组名称
         */
        private String forbidSelectedGroupName;
        /**
         * 重定向页面
         */
        private String redirectPage;
        /**
         * 清理时间
         */
        private String cleanLinksCornExpression;
        /**
         * 清理失效链接相关信息
         */
        private CleanLinksInfo cleanLinksInfo;
        /**
         * 清理非友链相关信息
         */
        private CleanNotFriendsLinksInfo cleanNotFriendsLinksInfo;
    }

    /**
     * 高级设置
     */
    @EqualsAndHashCode(callSuper = false)
    @Data
    @Accessors(chain = true)
    public static class AdvancedSetting {
        /**
         * 配置字典的具体某一项
         */
        public static final String GROUP = "advancedSetting";
        /**
         * 缓存Key
         */
        public static final String CACHE_KEY = CONFIG_MAP_NAME + ":" + GROUP;
        /**
         * 规则完成度
         */
        private Map slots;

        /**
         * 兼容 Friends 插件
         */
        private Boolean compatibleFriend = Boolean.FALSE;
        /**
         * 注解列表
         */
        private List<Map<String, String>> annotationsList;
        /**
         * 兼容主题
         */
        private Boolean compatibleTheme;
        /**
         * HTML 标题
         */
        private String titleDiyHtml;
        /**
         * 浅色模式颜色配置
         */
        private LightModeColor lightModeColor;
        /**
         * 深色模式颜色配置
         */
        private DarkModeColor darkModeColor;
        /**
         * 默认显示方式
         */
        private String displayType = "embedded";
        /**
         * 弹窗按钮HTML
         */
        private String popupBtnHtml;
        /**
         * 浮动按钮配置
         */
        private FloatBtn floatBtn;
        /**
         * HTML 模板
         */
        private Integer htmlTpl;
        /**
         * 自定义 HTML 模板
         */
        private String customHtmlTpl;
        /**
         * 是否使用自定义样式
         */
        private String useCustomStyle = "false";
        /**
         * 自定义CSS样式配置
         */
        private String customCss;
        /**
         * 是否使用自定义Javascript
         */
        private String useCustomJs = "false";
        /**
         * 自定义Javascript
         */
        private String customJs;
    }


    /**
     * 浮动按钮
     */
    @Data
    @Accessors(chain = true)
    public static class FloatBtn {
        /**
         * 开启浮动按钮
         */
        private String floatEnable = "false";
        /**
         * 浮动按钮挂载页面
         */
        private String floatMountPage;
        /**
         * 浮动按钮HTML
         */
        private String floatBtnHtml;
    }

    /**
     * 浅色模式颜色配置
     */
    @Data
    @Accessors(chain = true)
    public static class LightModeColor {
        /**
         * 选择器
         */
        private String selector;
        /**
         * 背景颜色
         */
        private String backgroundColor;
        /**
         * 输入框背景颜色
         */
        private String inputBackgroundColor;
        /**
         * 文本颜色
         */
        private String textColor;
        /**
         * Info 提示框颜色
         */
        private String infoColor;
        /**
         * Warning 提示框颜色
         */
        private String warningColor;
        /**
         * Success 提示框颜色
         */
        private String successColor;
        /**
         * Tip 提示框颜色
         */
        private String tipColor;
        /**
         * 按钮颜色
         */
        private String buttonColor;
        /**
         * 按钮 Active 颜色
         */
        private String buttonActiveColor;
    }

    /**
     * 深色模式颜色配置
     */
    @Data
    @Accessors(chain = true)
    public static class DarkModeColor {

        /**
         * 选择器
         */
        private String selector;
        /**
         * 背景颜色
         */
        private String backgroundColor;
        /**
         * 输入框背景颜色
         */
        private String inputBackgroundColor;
        /**
         * 文本颜色
         */
        private String textColor;
        /**
         * Info 提示框颜色
         */
        private String infoColor;
        /**
         * Warning 提示框颜色
         */
        private String warningColor;
        /**
         * Success 提示框颜色
         */
        private String successColor;
        /**
         * Tip 提示框颜色
         */
        private String tipColor;
        /**
         * 按钮颜色
         */
        private String buttonColor;
        /**
         * 按钮 Active 颜色
         */
        private String buttonActiveColor;
    }


    /**
     * 清理失效链接相关信息
     */
    @Data
    @Accessors(chain = true)
    public static class CleanLinksInfo {
        /**
         * 开启清理失效的友情链接
         */
        private String cleanLinks = "closed";
        /**
         * 清理失效的友情链接时，移动至分组名称
         */
        private String cleanLinksMoveGroupName;
        /**
         * 清理失效的友情链接时，跳过检查的分组名称
         */
        private String cleanLinksWithoutCheckGroupName;
    }
    /**
     * 清理非友链相关信息
     */
    @Data
    @Accessors(chain = true)
    public static class CleanNotFriendsLinksInfo{
        /**
         * 清理非友情链接
         */
        private String cleanNotFriendsLinks="closed";
        /**
         * 清理非友情链接时，移动至分组名称
         */
        private String cleanNotFriendsLinksMoveGroupName;
        /**
         * 清理非友情链接时，跳过检查的分组名称
         */
        private String cleanNotFriendsLinksWithoutCheckGroupName;
    }


    /**
     * 表单挂载位置
     */
    public enum MountLocationEnum {
        /**
         * Each constant carries the lowercase text that mountLocation in BasicSetting is expected
         * to hold; the constant names themselves are uppercase, so matching must go through
         * compare or getValue, not name() or valueOf on the raw setting.
         */
        AFTER("after"), BEFORE("before"), CUSTOM("custom");
        /**
         * Text form of the constant, set once by the constructor and read through getValue.
         */
        String value;

        /**
         * Enum constructors are implicitly private, so the three constants above are the only
         * instances and each gets its text here.
         */
        MountLocationEnum(String value) {
            this.value = value;
        }

        /**
         * Matches by exact, case-sensitive string equality against this constant's text, so
         * compare("after") is true for AFTER while "After", " after" or "custom " all return
         * false. Because equals is called on the constant's own non-null value, a null argument
         * simply yields false, which lets callers pass an unset mountLocation straight in without
         * a null check.
         */
        public boolean compare(String value) {
            return this.getValue().equals(value);
        }

        /**
         * Returns the stored text, for example "before" for BEFORE; compare relies on this
         * accessor.
         */
        public String getValue() {
            return value;
        }
    }

}
