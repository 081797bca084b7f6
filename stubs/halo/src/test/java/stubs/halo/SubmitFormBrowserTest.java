/*
 * Switches the cached settings to popup display with a global float button by replacing exact
 * substrings of the stored advancedSetting JSON. It then drives headless Chromium through the
 * popup form until the refusal toast appears. The finally block quits the browser and reloads the
 * stored ConfigMap into the cache.
 */
package stubs.halo;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

import run.halo.app.extension.ConfigMap;

import site.melvitro.linksSubmit.utils.PluginCacheManager;

/**
 * 访客在浏览器（Debian 的 chromium 与 chromium-driver）中使用弹窗表单
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "halo.seed=seed.yaml")
class SubmitFormBrowserTest {

    @LocalServerPort
    int port;
    @Autowired
    PluginCacheManager pluginCacheManager;
    @Autowired
    MemoryExtensionClient client;

    @Test
    void popupFormLoadsGroupsAndCaptchaAndShowsServerReply() {
        java.util.Map<String, String> data = new java.util.HashMap<>(client.fetch(ConfigMap.class, "plugin-links-submit-config").orElseThrow().getData());
        data.put("advancedSetting", data.get("advancedSetting").replace("\"displayType\":\"embedded\"", "\"displayType\":\"popup\"")
            .replace("\"floatEnable\":\"false\"", "\"floatEnable\":\"global\""));
        pluginCacheManager.putConfig(data);
        System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
        ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless", "--no-sandbox",
            "--disable-gpu", "--disable-quic", "--no-first-run", "--disable-background-networking",
            "--disable-component-update", "--disable-sync", "--disable-dev-shm-usage");
        WebDriver driver = new ChromeDriver(options);
        try {
            WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(15));
            driver.get("http://localhost:" + port + "/links-submit");
            wait.until(ExpectedConditions.elementToBeClickable(By.className("linksSubmit-float-btn"))).click();
            wait.until(ExpectedConditions.visibilityOfElementLocated(By.id("linksSubmit-form")));
            wait.until(d -> d.findElements(By.cssSelector("#groupName option")).size() == 3);
            assertThat(driver.findElement(By.cssSelector("#groupName option")).getText()).isEqualTo("技术博客");
            JavascriptExecutor js = (JavascriptExecutor) driver;
            wait.until(d -> (Long) js.executeScript("return document.getElementById('verifyCodeImg').naturalWidth") > 0);
            String captcha = driver.findElement(By.id("verifyCodeImg")).getAttribute("src");
            driver.findElement(By.className("linksSubmit-verifyCodeImg-refresh")).click();
            wait.until(d -> !captcha.equals(d.findElement(By.id("verifyCodeImg")).getAttribute("src")));
            driver.findElement(By.id("displayName")).sendKeys("朋友的博客");
            driver.findElement(By.id("url")).sendKeys("https://friend.example.org");
            driver.findElement(By.id("email")).sendKeys("friend@example.org");
            driver.findElement(By.id("verifyCode")).sendKeys("wrong");
            driver.findElement(By.className("linksSubmit-submit")).click();
            wait.until(d -> d.findElements(By.className("linksSubmit-toast")).stream()
                .anyMatch(toast -> toast.getText().equals("友链自助提交插件暂未获取授权！")));
        } finally {
            driver.quit();
            pluginCacheManager.putConfig(client.fetch(ConfigMap.class, "plugin-links-submit-config").orElseThrow().getData());
        }
    }
}
