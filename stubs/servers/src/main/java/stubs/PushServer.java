/*
 * 替身（stand-in）：代替【集信推送】推送服务器及其文件服务器（EFS），二者在此无法获得。
 * 只实现 001_com 调用的接口：/oauth/token、/push/v1/message、/push/v1/message/event、/file/v1。
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 推送服务器替身：账号来自 push-server.properties（account.账号=密钥，efsAccount，efsPassword）
 */
public class PushServer {

    /** 已打印的每一行：令牌、消息、事件、上传 */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    private final Properties accounts = new Properties();
    /** 令牌的有效期（秒），随令牌以 expires_in 返回 */
    public volatile long tokenSeconds = 7200;

    /** 令牌及其到期时刻 */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Path files;
    private final HttpServer server;

    public PushServer(int port) throws IOException {
        try (InputStream in = PushServer.class.getResourceAsStream("/push-server.properties")) {
            accounts.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        files = Files.createTempDirectory("efs");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/token", this::token);
        server.createContext("/push/v1/message/event", this::event);
        server.createContext("/push/v1/message", this::message);
        server.createContext("/file/v1", this::file);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8141;
        new PushServer(port);
        System.out.println("push server stand-in on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String key = accounts.getProperty("account." + form.get("username"));
        JSONObject reply = new JSONObject();
        int status = 400;
        if (key != null && md5(key).equals(form.get("password")) && "password".equals(form.get("grant_type"))) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, System.currentTimeMillis() + tokenSeconds * 1000);
            reply.put("access_token", token);
            reply.put("token_type", "bearer");
            reply.put("expires_in", tokenSeconds);
            status = 200;
            log("token " + form.get("username"));
        } else {
            reply.put("error", "invalid_grant");
            reply.put("error_description", "Bad credentials");
            log("token refused " + form.get("username"));
        }
        reply(exchange, status, reply);
    }

    private void message(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || tokens.getOrDefault(token, 0L) < System.currentTimeMillis()) {
            reply(exchange, 401, JSON.parseObject("{\"success\":false}"));
            return;
        }
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject bean = body.getJSONObject("baseMsgBean");
        log("message " + body.getString("msgType") + " to " + body.getString("receiverIds") + ": " + bean.getString("body"));
        reply(exchange, 200, JSON.parseObject("{\"success\":true}"));
    }

    private void event(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject msg = body.getJSONObject("msg");
        log("event " + msg.getString("eventType") + " of " + msg.getString("companyID") + " to " + body.getString("userid"));
        reply(exchange, 200, JSON.parseObject("{\"success\":true}"));
    }

    private void file(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String name = between(head, "name=\"");
            fields.put(name, part.substring(split + 4, part.length() - 2));
            if ("file".equals(name)) {
                fileName = between(head, "filename=\"");
            }
        }
        JSONObject reply = new JSONObject();
        if (accounts.getProperty("efsAccount").equals(fields.get("accountId"))
                && accounts.getProperty("efsPassword").equals(fields.get("secretKey")) && fields.containsKey("file")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            Files.write(files.resolve(id), fields.get("file").getBytes(StandardCharsets.ISO_8859_1));
            reply.put("data", id);
            log("file " + new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) + " stored as " + id);
        } else {
            reply.put("msg", "account refused");
            log("file refused " + fields.get("accountId"));
        }
        reply(exchange, 200, reply);
    }

    private void log(String line) {
        received.add(line);
        System.out.println(line);
    }

    private static String between(String text, String start) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf('"', from + start.length()));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static String md5(String text) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
