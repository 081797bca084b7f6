/*
 * Static helpers that parse site URLs and probe remote pages over HTTP with hutool, using
 * five-second timeouts and following redirects, all through the private get helper. Every public
 * method catches parse and network exceptions and returns false, the raw input or null instead, so
 * callers only branch on results. The HTML checks parse pages with jsoup using the page URL as
 * base, so relative hrefs are resolved to absolute ones before being compared with the site
 * domain, either directly or through the chinaz lookup pages.
 */
package site.melvitro.linksSubmit.utils;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 友链相关的网络检查；网络失败一律返回 false，不抛出异常
 */
public class LinksUtil {

    /**
     * 站长工具地址
     */
    public static final String CHINAZ_URL = "https://tool.chinaz.com";

    /**
     * 请求超时（毫秒）
     */
    private static final int TIMEOUT = 5000;

    /**
     * 获取链接的主机名，用作记录名称的来源
     *
     * @param url 链接
     * @return 主机名；无法解析时原样返回
     */
    public static String getDomain(String url) {
        try {
            // Port, path and query are dropped; an input without a protocol cannot be parsed and
            // is returned unchanged.
            return new URL(url).getHost();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * 校验链接格式
     *
     * @param url 链接
     * @return 是否为 http(s) 链接
     */
    public static boolean isValidUrl(String url) {
        try {
            URL parsed = new URL(url);
            // Both a http or https protocol, in any case, and a non-blank host are needed, so an
            // ftp link or an http link with an empty host is rejected.
            return StrUtil.equalsAnyIgnoreCase(parsed.getProtocol(), "http", "https") && StrUtil.isNotBlank(parsed.getHost());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 链接是否属于本站
     *
     * @param url 链接
     * @param domain 本站域名（可带端口）
     * @return 是否本站地址
     */
    public static boolean hasLinkByUrl(String url, String domain) {
        try {
            URL parsed = new URL(url);
            // The authority includes the port, so a domain given as host:port matches only that
            // port, while a bare host also matches through getHost on any port.
            return StrUtil.equalsIgnoreCase(parsed.getAuthority(), domain) || StrUtil.equalsIgnoreCase(parsed.getHost(), domain);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取网站图标：页面中的 icon 链接，否则为 /favicon.ico
     *
     * @param url 网站地址
     * @return 图标地址
     */
    public static String getFavicon(String url) {
        try {
            // The page URL is the base URI, so absUrl below turns a relative icon href into a full
            // address.
            Document document = Jsoup.parse(get(url).body(), url);
            // The first link element whose rel contains "icon" in any case and which has an href
            // is taken.
            Element icon = document.selectFirst("link[rel~=(?i)icon][href]");
            if (icon != null) {
                return icon.absUrl("href");
            }
        } catch (Exception e) {
            // 页面无法访问时仍尝试默认图标
        }
        // Reached when the page has no icon link or could not be fetched or parsed; the default
        // path keeps the original protocol and port, and an unparseable URL gives null.
        try {
            URL parsed = new URL(url);
            return parsed.getProtocol() + "://" + parsed.getAuthority() + "/favicon.ico";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 图标是否可用：能访问且返回图片
     *
     * @param favicon 图标地址
     * @return 是否可用
     */
    public static boolean checkFavicon(String favicon) {
        try (HttpResponse response = get(favicon)) {
            // Requires a 2xx status and a Content-Type starting with "image/"; a missing header
            // fails the check.
            return response.isOk() && StrUtil.startWith(response.header("Content-Type"), "image/");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 友链页面的 HTML 中是否有指向本站的链接
     *
     * @param pageUrl 友链页面
     * @param domain 本站域名
     * @return 是否有本站链接
     */
    public static boolean hasLinkByHtml(String pageUrl, String domain) {
        try (HttpResponse response = get(pageUrl)) {
            // A failing status is treated as having no link, without parsing the body.
            if (!response.isOk()) {
                return false;
            }
            Document document = Jsoup.parse(response.body(), pageUrl);
            // Any single anchor pointing at the domain is enough; an href that cannot be resolved
            // becomes an empty string, which fails to parse and does not match.
            return document.select("a[href]").stream()
                .anyMatch(a -> hasLinkByUrl(a.absUrl("href"), domain));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 网站是否可以访问（状态码小于 400）
     *
     * @param url 网站地址
     * @return 是否可访问
     */
    public static boolean urlChecker(String url) {
        try (HttpResponse response = get(url)) {
            // Any status below 400 counts, including 3xx codes that remain after redirects are
            // followed.
            return response.getStatus() < 400;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通过站长工具检查友链页面中是否有本站链接
     *
     * @param pageUrl 友链页面
     * @param domain 本站域名
     * @return 是否有本站链接
     */
    public static boolean hasLinkByChinaz(String pageUrl, String domain) {
        // Only the host of the page is sent, URL-encoded, and the check passes if the domain text
        // appears anywhere in the returned body.
        try (HttpResponse response = get(CHINAZ_URL + "/Links/?DAddress=" + URLUtil.encodeAll(getDomain(pageUrl)))) {
            return response.isOk() && StrUtil.contains(response.body(), domain);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 通过站长工具检查网站是否可以访问
     *
     * @param url 网站地址
     * @return 是否可访问
     */
    public static boolean urlCheckerByChinaz(String url) {
        try (HttpResponse response = get(CHINAZ_URL + "/pagestatus/?url=" + URLUtil.encodeAll(url))) {
            // The full URL is encoded into the query, and the check passes if the body contains
            // the text "200 OK" anywhere.
            return response.isOk() && StrUtil.contains(response.body(), "200 OK");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shared request builder; callers close the response, as the try-with-resources blocks above
     * do.
     */
    private static HttpResponse get(String url) {
        // The 5000 ms timeout applies to the request.
        return HttpRequest.get(url).timeout(TIMEOUT).setFollowRedirects(true).execute();
    }
}
