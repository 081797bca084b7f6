/*
 * Decides whether this plugin is licensed for the current site by checking a license file on disk,
 * a plugin-center HTTP API and short-lived cache flags, and serves the result to reactive
 * handlers. Center calls go through sendGet, which records an offline flag that checkAuth later
 * reads. checkAuth writes a license file when the center first approves the domain, and doAuth
 * submits a user name so the center can grant approval. One TimedCache instance holds the offline,
 * checkAuthFlag and hasSubmitted entries that these methods share. Other handlers return version
 * badges, version comparisons and the site's domain.
 */
package site.melvitro.linksSubmit.utils;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import lombok.Data;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.reactive.function.server.ServerRequest;
import org.springframework.web.reactive.function.server.ServerResponse;

import reactor.core.publisher.Mono;

import run.halo.app.infra.ExternalUrlSupplier;
import run.halo.app.plugin.PluginContext;

import site.melvitro.linksSubmit.entity.ResultsVO;

@Component
public class LywqPluginsUtil {

    private static final Logger log = LoggerFactory.getLogger(LywqPluginsUtil.class);

    /**
     * Joined under the user's home directory; on Unix a home of /home/u yields
     * /home/u/.halo2/plugins/sharedPlugins.
     */
    private static final String ROOT_PATH = "/.halo2/plugins/sharedPlugins/";
    private static final String LICENSE_PATH = "/license.key";
    public static final String CENTER_URL = "https://plugin-center.example";

    /**
     * Sent as the Authorization header on every request made by sendGet.
     */
    private static final String Authorization = "YOUR_AUTHORIZATION";

    /**
     * Used only as the default Referer header of WEB_CLIENT, so it goes only with badge image
     * fetches and not with center calls.
     */
    private static final String referer = "https://www.baidu.com";

    private static final String AUTH_URL = CENTER_URL + "/apis/pluginAuth.plugin-center.example/v1alpha1/public/auth";
    private static final String AUTH_USER_URL = CENTER_URL + "/apis/pluginAuth.plugin-center.example/v1alpha1/public/authUser";
    private static final String CHECK_USER_URL = CENTER_URL + "/apis/pluginAuth.plugin-center.example/v1alpha1/public/checkUser";
    private static final String CHECK_AUTH_URL = CENTER_URL + "/apis/pluginAuth.plugin-center.example/v1alpha1/public/checkAuth";
    private static final String PLUGIN_INFO_URL = CENTER_URL + "/apis/pluginAuth.plugin-center.example/v1alpha1/public/pluginInfo";

    private static final String PLUGIN_KEY = "linksSubmit";
    /**
     * With the plugin key and a domain such as blog.example.com:8090, this gives
     * pluginKey=linksSubmit&authDomain=blog.example.com:8090.
     */
    private static final String PARAM_FORMAT = "pluginKey=%s&authDomain=%s";


    private static final WebClient WEB_CLIENT = WebClient.builder()
            .defaultHeader(HttpHeaders.REFERER, referer)
            .build();

    /**
     * Resolves to <home>/.halo2/plugins/sharedPlugins/linksSubmit/license.key. Whether this file
     * exists is what hasAuth and doAuth use to decide whether a license is held.
     */
    private static Path path = Paths.get(System.getProperty("user.home"), ROOT_PATH).resolve(PLUGIN_KEY + LICENSE_PATH);

    private final ExternalUrlSupplier externalUrl;

    private final PluginContext pluginContext;

    /**
     * The one-hour default timeout has no effect here, because every put passes its own timeout:
     * 30 minutes for offline and hasSubmitted, 30 seconds for checkAuthFlag.
     */
    TimedCache<String, String> timedCache = CacheUtil.newTimedCache(1 * DateUnit.HOUR.getMillis());

    public LywqPluginsUtil(ExternalUrlSupplier externalUrl, PluginContext pluginContext) {
        this.externalUrl = externalUrl;
        this.pluginContext = pluginContext;
    }

    public boolean checkAuth() {
        // When a license is held and the last center call failed within 30 minutes, this returns
        // true without any network call. reAuthResponse clears only checkAuthFlag, so it still
        // stops at this step.
        if (hasAuth() && isOffline()) {
            return true;
        }
        // A null argument only reads the cached result, so success is reused for up to 30 seconds
        // after handleAuthResponse stores it.
        if (checkAuthFlag(null)) {
            return true;
        }

        if (checkCenter()) {
            return true;
        }
        // Without a file the center is asked to approve the domain. With a file, its contents are
        // sent as the license parameter to be validated.
        boolean fileExists = Files.exists(path);
        try {
            if (!fileExists) {
                String params = String.format(PARAM_FORMAT, PLUGIN_KEY, getCurrentDomain());
                ResultsVO resultsVO = sendGet(CHECK_AUTH_URL, params);
                return handleAuthResponse(resultsVO);
            } else {
                String licenseContent = new String(Files.readAllBytes(path));
                String params = String.format(PARAM_FORMAT + "&license=%s",PLUGIN_KEY,getCurrentDomain(),licenseContent);
                ResultsVO resultsVO = sendGet(CHECK_AUTH_URL, params);
                return handleAuthResponse(resultsVO);
            }
        } catch (Exception e) {
            log.error("Error during authorization check: " + e.getMessage());
            // Any I/O or network failure falls back to whether the license file exists, so a
            // licensed site stays authorized while the center is unreachable.
            return hasAuth();
        } 
    }

    private boolean handleAuthResponse(ResultsVO resultsVO) throws IOException {
        if (ObjectUtils.isEmpty(resultsVO)) {
            log.error("请求失败！");
            return false;
        }
        // When the check succeeds and no file exists, the response data becomes the license file.
        // The cached flag then matches whether the write succeeded.
        if (resultsVO.getCode() == 200) {
            if (!Files.exists(path)) {
                boolean createLicenseFlag = createLicense(resultsVO.getData().toString());
                checkAuthFlag(createLicenseFlag);
                return createLicenseFlag;
            } else {
                checkAuthFlag(true);
                return true;
            }
        } else {
            log.error("请求失败，状态码：{}，错误信息：{}", resultsVO.getCode(), resultsVO.getMsg());
            checkAuthFlag(false);
            // Only the center's no-authorization-found message marks the site as not yet submitted
            // for 30 minutes. Any other failure removes that mark, which hasSubmittedResponse then
            // reads as submitted.
            if (resultsVO.getMsg().contains("未查询到授权")) {
                timedCache.put("hasSubmitted", "false", 30 * DateUnit.MINUTE.getMillis());
            } else {
                timedCache.remove("hasSubmitted");
            }
            return false;
        }
    }

    private boolean createLicense(String license) {
        try {
            Path parentDir = path.getParent();
            Files.createDirectories(parentDir);

            // Never overwrites an existing license. A file created between the caller's check and
            // this one makes the method report false.
            if (Files.exists(path)) {
                return false;
            }
            Files.writeString(path, license, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reports true when the file is already missing. It reports false only when the delete throws.
     */
    public boolean deleteLicense() {
        try {
            if (Files.exists(path)) {
                Files.delete(path);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private String getCurrentDomain() {
        URL externalUrlRaw = externalUrl.getRaw();
        return externalUrlRaw.getAuthority();
    }

    public boolean hasAuth() {
        if (checkCenter()) {
            return true;
        }
        return Files.exists(path);
    }

    /**
     * Only asks the center to grant approval and never writes the license. The file appears on a
     * later checkAuth once the center answers 200. When a license file already exists this returns
     * false.
     */
    public boolean doAuth(String authUser) {
        if (checkCenter()) {
            return true;
        }

        boolean fileExists = Files.exists(path);
        if (!fileExists) {
            try {
                String params = String.format(PARAM_FORMAT + "&authUser=%s", PLUGIN_KEY, getCurrentDomain(),
                        URLEncoder.encode(String.valueOf(authUser), StandardCharsets.UTF_8));
                ResultsVO resultsVO = sendGet(AUTH_URL, params);
                if (!ObjectUtils.isNotEmpty(resultsVO)) {
                    return false;
                }
                if (resultsVO.getCode() != 200) {
                    return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    public boolean hasUser(String authUser) {
        try {
            String params = String.format("authUser=%s",
                    URLEncoder.encode(String.valueOf(authUser), StandardCharsets.UTF_8));
            ResultsVO resultsVO = sendGet(CHECK_USER_URL, params);
            if (!ObjectUtils.isNotEmpty(resultsVO)) {
                return false;
            }
            if (resultsVO.getCode() != 200) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both timeouts are 3000 ms. A non-2xx status or any exception sets the offline flag to true
     * for 30 minutes, and a success resets it to false, so each call updates the state that
     * checkAuth reads first.
     */
    private ResultsVO sendGet(String url, String param) throws Exception {
        try {
            String reqUrl = url + "?" + param;
            HttpRequest request = HttpUtil.createGet(reqUrl);
            request.setConnectionTimeout(3000);
            request.setReadTimeout(3000);

            request.header("Authorization", Authorization);

            HttpResponse response = request.execute();

            if (!response.isOk()) {
                offlineProcessing(true);
                throw new Exception("请求失败！");
            }
            offlineProcessing(false);
            return JSONUtil.toBean(response.body(), ResultsVO.class);
        } catch (Exception e) {
            offlineProcessing(true);
            throw e;
        }
    }

    /**
     * Returns null on any failure, so callers must treat a null result as version information
     * being unavailable.
     */
    private LywqPluginVO getPluginInfo() {
        try {
            ResultsVO resultsVO = sendGet(PLUGIN_INFO_URL, "pluginKey=" + PLUGIN_KEY);
            if (!ObjectUtils.isNotEmpty(resultsVO)) {
                return null;
            }
            if (resultsVO.getCode() != 200) {
                return null;
            }
            LywqPluginVO lywqPluginVO = JSONUtil.toBean(resultsVO.getData().toString(), LywqPluginVO.class);
            return lywqPluginVO;
        } catch (Exception e) {
            return null;
        }
    }



    public Mono<ServerResponse> version(ServerRequest serverRequest) {
        // 获取最新版本
        LywqPluginVO lywqPluginVO = getPluginInfo();
        // 获取当前版本
        String localVersion = pluginContext.getVersion();
        // 获取插件地址
        String url = ObjectUtil.isNotEmpty(lywqPluginVO) ? lywqPluginVO.getUrl() : "";

        // 版本信息
        String shieldsIcon = "https://img.shields.io/badge/%s-V%s-%s?link=%s";

        String label = "当前版本";
        String color = "green";

        // This performs a full authorization check, possibly a network call, each time the badge
        // is requested.
        boolean checked = checkAuth();
        if (!checked) {
            label = "未授权";
            color = "red";
        }

        String shieldsIconUrl = String.format(shieldsIcon, label, localVersion, color, url);


        return getImageBytes(shieldsIconUrl);
    }

    /**
     * Forwards the fetched image bytes with the upstream Content-Type. retry resubscribes after
     * errors, and the 5-second timeout covers the whole sequence, retries included.
     */
    private Mono<ServerResponse> getImageBytes(String url) {
        return WEB_CLIENT.get()
                .uri(url)
                .exchange()
                .flatMap(response -> {
                    HttpHeaders headers = response.headers().asHttpHeaders();
                    String contentType = headers.getContentType().toString();
                    return response.bodyToMono(byte[].class)
                            .flatMap(imageBytes ->
                                    ServerResponse.ok()
                                            .header(HttpHeaders.CONTENT_TYPE, contentType)
                                            .bodyValue(imageBytes)
                            );
                })
                .retry()
                .timeout(Duration.ofSeconds(5));
    }

    private boolean checkCenter() {
        // 获取中心域名
        String domain = StrUtil.removeAny(CENTER_URL, "http://", "https://");
        // The match is exact, so the center host only counts when the site's authority equals it
        // with no differing port.
        if(StringUtils.equals(domain,getCurrentDomain())){
            return true;
        }
        return false;
    }

    private void offlineProcessing(boolean offlineFlag) {
        timedCache.put("offline", String.valueOf(offlineFlag), 30 * DateUnit.MINUTE.getMillis());
    }

    private boolean isOffline() {
        // Passing false reads the entry without refreshing its last-access time. A missing or
        // expired entry counts as online.
        String offline = timedCache.get("offline", false);
        if (StringUtils.isEmpty(offline)) {
            return false;
        }
        return Boolean.parseBoolean(offline);
    }

    /**
     * Acts as a getter when given null and as a setter otherwise. A stored value lives for only 30
     * seconds.
     */
    private boolean checkAuthFlag(Boolean checkAuthFlag) {
        if(ObjectUtil.isNull(checkAuthFlag)){
            String checkAuthFlagStr = timedCache.get("checkAuthFlag", false);
            if (StringUtils.isEmpty(checkAuthFlagStr)) {
                return false;
            }
            return Boolean.parseBoolean(checkAuthFlagStr);
        }
        timedCache.put("checkAuthFlag", String.valueOf(checkAuthFlag), 30 * DateUnit.SECOND.getMillis());
        return checkAuthFlag;
    }

    public String getAuthUser() {
        try {
            String params = String.format("authDomain=%s", getCurrentDomain());
            ResultsVO resultsVO = sendGet(AUTH_USER_URL, params);
            if (!ObjectUtils.isNotEmpty(resultsVO)) {
                return null;
            }
            if (resultsVO.getCode() != 200) {
                return null;
            }
            // Returns the data field as a string, or null when the call fails or the center does
            // not answer 200.
            return resultsVO.getData().toString();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Filled from the JSON data of the plugin-info response by matching field names. version and
     * url are what the version handlers use.
     */
    @Data
    public class LywqPluginVO {
        private String key;
        private String name;
        private String logo;
        private String description;
        private String version;
        private String author;
        private String docs;
        private String url;
        private String price;
    }

    public Mono<ServerResponse> checkVersionResponse(ServerRequest serverRequest) {
        LywqPluginVO lywqPluginVO = getPluginInfo();
        String localVersion = pluginContext.getVersion();
        // When plugin info cannot be fetched, the local version is compared with itself, so the
        // plugin is reported as up to date.
        String lastVersion = ObjectUtil.isNotEmpty(lywqPluginVO) ? lywqPluginVO.getVersion() : localVersion;
        // This is a plain string comparison, so 1.2 and 1.2.0 count as different versions.
        boolean flag = localVersion.equals(lastVersion);
        if (flag) {
            return ServerResponse.ok().bodyValue(ResultsVO.success("当前版本已是最新版本"));
        } else {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("当前版本不是最新版本", lywqPluginVO.getUrl()));
        }
    }

    public Mono<ServerResponse> doAuthResponse(ServerRequest request) {
        String authUser = request.queryParam("authUser").orElse("");
        if (StringUtils.isBlank(authUser)) {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("用户名不能为空！"));
        }

        // The user must exist on the center before doAuth is tried. A failed lookup is reported
        // the same way as an unknown user.
        boolean hasUser = hasUser(authUser);
        if (!hasUser) {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("用户名不存在！"));
        }

        boolean checked = doAuth(authUser);
        if (checked) {
            return ServerResponse.ok().bodyValue(ResultsVO.success("提交成功！"));
        } else {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("提交失败！"));
        }
    }

    public Mono<ServerResponse> reAuthResponse(ServerRequest request) {
        // Dropping the cached flag makes checkAuth consult the center again instead of reusing a
        // result up to 30 seconds old.
        timedCache.remove("checkAuthFlag");
        boolean checked = checkAuth();
        if (checked) {
            return ServerResponse.ok().bodyValue(ResultsVO.success("授权成功！"));
        } else {
            // A failed re-check removes the local license, so hasAuth turns false afterwards
            // unless the site is the center itself.
            deleteLicense();
            return ServerResponse.ok().bodyValue(ResultsVO.failure("授权失败！"));
        }
    }

    public Mono<ServerResponse> hasAuthResponse(ServerRequest request) {
        // Reads only the file and the center-domain check, with no network call, unlike
        // authStatusResponse.
        boolean hasAuth = hasAuth();
        if (!hasAuth) {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("未授权！"));
        } else {
            return ServerResponse.ok().bodyValue(ResultsVO.success("已授权！"));
        }
    }

    public Mono<ServerResponse> getAuthUserResponse(ServerRequest request) {
        String userName = getAuthUser();
        if (StrUtil.isBlank(userName)) {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("未查询到注册用户！"));
        } else {
            return ServerResponse.ok().bodyValue(ResultsVO.success("查询到注册用户！", userName));
        }
    }

    public Mono<ServerResponse> authStatusResponse(ServerRequest request) {
        boolean checked = checkAuth();
        if (checked) {
            return ServerResponse.ok().bodyValue(ResultsVO.success("授权成功！"));
        } else {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("授权失败！"));
        }
    }

    public Mono<ServerResponse> getCurrentDomainResponse(ServerRequest request) {
        String domain = getCurrentDomain();
        return ServerResponse.ok().bodyValue(ResultsVO.success("当前域名", domain));
    }

    public Mono<ServerResponse> hasSubmittedResponse(ServerRequest request) {
        boolean checked = checkAuth();
        if (checked) {
            return ServerResponse.ok().bodyValue(ResultsVO.success("已提交！"));
        }
        String hasSubmitted = timedCache.get("hasSubmitted");
        // Only a cached false marks the site as not submitted. An expired or missing entry falls
        // through to submitted.
        if (hasSubmitted != null && hasSubmitted.equals("false")) {
            return ServerResponse.ok().bodyValue(ResultsVO.failure("未提交！"));
        } else {
            return ServerResponse.ok().bodyValue(ResultsVO.success("已提交！"));
        }
    }
}
