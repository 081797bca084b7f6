/*
 * Tests LinksUtil's URL and backlink checks against a JDK HttpServer on 127.0.0.1. The server
 * serves fixed pages: one that links to myblog.test:8090, one that links elsewhere, one that
 * declares an icon, the icon itself, a 500 error and a root page. Host matching, backlink lookup,
 * favicon discovery and reachability are each tested on a success case and on failure cases. Port
 * 1, where the tests expect no listener, stands for a refused connection.
 */
package site.melvitro.linksSubmit.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 友链检查规则，页面与图标由本机 JDK HTTP 服务提供
 */
class LinksUtilTest {

    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS pick a free port, so base is built from the real port once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/friends", 200, "text/html", "<a href=\"/home\">home</a><a href=\"http://myblog.test:8090/\">我的博客</a>");
        serve("/strangers", 200, "text/html", "<a href=\"http://other.test/\">别人</a>");
        serve("/iconpage", 200, "text/html", "<html><head><link rel=\"shortcut icon\" href=\"/img/i.png\"></head></html>");
        serve("/img/i.png", 200, "image/png", "png");
        serve("/broken", 500, "text/html", "error");
        // HttpServer sends a request to the context with the longest matching path prefix, so this
        // root context answers every path that no other context claims, /favicon.ico included.
        serve("/", 200, "text/html", "<html></html>");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void serve(String path, int status, String type, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            // The exact byte length is sent as Content-Length before the body is written, and
            // closing the stream in the try block ends the exchange.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    @Test
    void urlAndDomainRules() {
        assertTrue(LinksUtil.isValidUrl("https://blog.example.com/about"));
        assertFalse(LinksUtil.isValidUrl("ftp://blog.example.com"));
        assertFalse(LinksUtil.isValidUrl("blog.example.com"));
        assertEquals("blog.example.com", LinksUtil.getDomain("https://blog.example.com:8443/x?y=1"));
        assertTrue(LinksUtil.hasLinkByUrl("http://myblog.test:8090/archives", "myblog.test:8090"));
        assertTrue(LinksUtil.hasLinkByUrl("https://myblog.test/", "myblog.test"));
        assertFalse(LinksUtil.hasLinkByUrl("http://other.test/", "myblog.test:8090"));
    }

    @Test
    void linkPageMustLinkToThisSite() {
        assertTrue(LinksUtil.hasLinkByHtml(base + "/friends", "myblog.test:8090"));
        assertFalse(LinksUtil.hasLinkByHtml(base + "/strangers", "myblog.test:8090"));
        assertFalse(LinksUtil.hasLinkByHtml(base + "/broken", "myblog.test:8090"));
        assertFalse(LinksUtil.hasLinkByHtml("http://127.0.0.1:1/none", "myblog.test:8090"));
    }

    @Test
    void faviconFromPageOrDefaultAndKeptOnlyWhenImage() {
        String icon = LinksUtil.getFavicon(base + "/iconpage");
        assertEquals(base + "/img/i.png", icon);
        assertTrue(LinksUtil.checkFavicon(icon));
        String fallback = LinksUtil.getFavicon(base + "/strangers");
        assertEquals(base + "/favicon.ico", fallback);
        // The fallback is the origin plus /favicon.ico, which the root context answers with
        // text/html, so checkFavicon rejects it.
        assertFalse(LinksUtil.checkFavicon(fallback));
    }

    @Test
    void reachableBelow400AndChinazUnreachable() {
        assertTrue(LinksUtil.urlChecker(base + "/"));
        assertFalse(LinksUtil.urlChecker(base + "/broken"));
        assertFalse(LinksUtil.urlChecker("http://127.0.0.1:1/"));
        // Both Chinaz checks are expected to report false for this loopback address, even though
        // urlChecker finds it reachable.
        assertFalse(LinksUtil.urlCheckerByChinaz(base + "/"));
        assertFalse(LinksUtil.hasLinkByChinaz(base + "/friends", "myblog.test:8090"));
    }
}
