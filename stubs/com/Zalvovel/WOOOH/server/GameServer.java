package com.Zalvovel.WOOOH.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the WOOOH game server (a game's server is not rebuilt), on 127.0.0.1. It serves the
 * two addresses that Unity hands to SDKManager.SetUrl: {@link #imageUrl()} stores uploaded images and
 * answers with their address; {@link #postUrl()} takes ty=33 (new topic), ty=34 (reply) and ty=74
 * (WeChat order). Every answer is the envelope {"cd":"0","data":{...}}; any other "cd" is a failure.
 */
public class GameServer {
    public final List<Map<String, String>> topics = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> replies = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
    public final List<byte[]> images = new ArrayList<byte[]>();
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> answer(ex, () -> upload(form(ex))));
        server.createContext("/post", ex -> answer(ex, () -> post(form(ex))));
        server.createContext("/img/", ex -> {
            int n = Integer.parseInt(ex.getRequestURI().getPath().replaceAll("\\D", ""));
            byte[] body;
            synchronized (this) {
                body = n < images.size() ? images.get(n) : null;
            }
            send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String imageUrl() {
        return base() + "/upload";
    }

    public String postUrl() {
        return base() + "/post";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized JSONObject upload(Map<String, Object> form) throws Exception {
        Object file = form.get("file");
        if (!(file instanceof byte[]) || ((byte[]) file).length == 0) {
            return fail("no image");
        }
        images.add((byte[]) file);
        return ok(new JSONObject().put("url", base() + "/img/" + (images.size() - 1) + ".jpg"));
    }

    private synchronized JSONObject post(Map<String, Object> form) throws Exception {
        Map<String, String> fields = new TreeMap<String, String>();
        for (Map.Entry<String, Object> e : form.entrySet()) {
            if (e.getValue() instanceof String) {
                fields.put(e.getKey(), (String) e.getValue());
            }
        }
        String ty = fields.get("ty");
        if ("33".equals(ty)) {
            if (blank(fields.get("uId")) || blank(fields.get("title"))) {
                return fail("missing user or title");
            }
            topics.add(fields);
            return ok(new JSONObject().put("id", String.valueOf(topics.size())));
        } else if ("34".equals(ty)) {
            if (blank(fields.get("uId")) || blank(fields.get("pId"))) {
                return fail("missing user or post");
            }
            replies.add(fields);
            int total = 0;
            for (Map<String, String> reply : replies) {
                if (fields.get("pId").equals(reply.get("pId"))) {
                    total++;
                }
            }
            // a red packet is picked when the reply names one and the topic still holds gold
            int packets = 0;
            int topic = parse(fields.get("pId")) - 1;
            if (!"-1".equals(fields.get("my")) && topic >= 0 && topic < topics.size()) {
                int gold = parse(topics.get(topic).get("gold"));
                if (gold > 0) {
                    topics.get(topic).put("gold", String.valueOf(gold - 1));
                    packets = 1;
                }
            }
            return ok(new JSONObject().put("state", "1").put("total", String.valueOf(total * 10))
                    .put("packets", String.valueOf(packets)));
        } else if ("74".equals(ty)) {
            if (blank(fields.get("uid")) || blank(fields.get("payId"))) {
                return fail("missing user or product");
            }
            orders.add(fields);
            TreeMap<String, String> order = new TreeMap<String, String>();
            order.put("appid", "wxstandin");
            order.put("mch_id", "1000000001");
            order.put("prepay_id", "wx" + orders.size() + fields.get("payId"));
            order.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.put("out_trade_no", fields.get("uid") + "_" + fields.get("payId") + "_" + orders.size());
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> e : order.entrySet()) {
                signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            order.put("sign", md5(signed.toString()));
            return ok(new JSONObject(order));
        }
        return fail("unknown ty " + ty);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("cd", "0").put("data", data);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("cd", "1").put("msg", msg);
    }

    private interface Handler {
        JSONObject handle() throws Exception;
    }

    private static void answer(HttpExchange ex, Handler handler) throws IOException {
        String json;
        try {
            json = handler.handle().toString();
        } catch (Exception e) {
            json = "{\"cd\":\"1\",\"msg\":\"bad request\"}";
        }
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's fields: form-encoded or multipart (file parts as byte[]). */
    static Map<String, Object> form(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> fields = new HashMap<String, Object>();
        if (type.startsWith("multipart/form-data")) {
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int start = pos + boundary.length + 2;
                int next = indexOf(body, boundary, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int nameAt = head.indexOf("name=\"") + 6;
                String name = head.substring(nameAt, head.indexOf('"', nameAt));
                byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                fields.put(name, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
                pos = next;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
