/*
 * 替身（stand-in）：代替徽章服务 img.shields.io，这里无法访问。只提供插件调用的 GET /badge/{标签}-{内容}-{颜色}，
 * 用这三部分画一个 SVG 徽章；查询串忽略。以 HTTPS 监听 127.0.0.1:443，证书由 stubs/badge-hosts.sh 用 keytool 生成。
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * 徽章服务替身：参数为 keystore 路径与口令，可选端口（默认 443）
 */
public class BadgeServer {

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/badge/", BadgeServer::badge);
        server.start();
        System.out.println("badge stand-in on https://127.0.0.1:" + port);
    }

    private static void badge(HttpExchange exchange) throws IOException {
        String spec = exchange.getRequestURI().getRawPath().substring("/badge/".length());
        String[] parts = URLDecoder.decode(spec, StandardCharsets.UTF_8).replace("--", "\0").split("-");
        // Only the label-message-colour form is drawn here; shields.io also serves a two-part
        // message-colour badge, which gets 404 here.
        if (parts.length != 3) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String label = text(parts[0]);
        String message = text(parts[1]);
        // A named colour such as red goes into fill unchanged, whereas shields.io maps its named
        // colours to its own hex palette.
        String color = parts[2].matches("[0-9a-fA-F]{3}|[0-9a-fA-F]{6}") ? "#" + parts[2] : escape(parts[2]);
        // Width is a flat 7 per code point plus 10, where shields.io measures text with font
        // metrics.
        int left = 10 + 7 * label.codePointCount(0, label.length());
        int right = 10 + 7 * message.codePointCount(0, message.length());
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + (left + right) + "\" height=\"20\">"
            + "<rect width=\"" + left + "\" height=\"20\" fill=\"#555\"/>"
            + "<rect x=\"" + left + "\" width=\"" + right + "\" height=\"20\" fill=\"" + color + "\"/>"
            + "<g fill=\"#fff\" font-family=\"Verdana,sans-serif\" font-size=\"11\">"
            + "<text x=\"5\" y=\"14\">" + escape(label) + "</text>"
            + "<text x=\"" + (left + 5) + "\" y=\"14\">" + escape(message) + "</text></g></svg>";
        byte[] bytes = svg.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "image/svg+xml");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * shields 的转义：-- 是 -，__ 是 _，单个 _ 是空格
     */
    private static String text(String part) {
        return part.replace('\0', '-').replace("__", "\0").replace('_', ' ').replace('\0', '_');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
