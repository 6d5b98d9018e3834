package com.Zalvovel.WOOOH.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

import services.Exchange;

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
        server.createContext("/upload", ex -> answer(new Exchange(ex, base()), this::upload));
        server.createContext("/post", ex -> answer(new Exchange(ex, base()), this::post));
        server.createContext("/img/", ex -> {
            int n = Integer.parseInt(ex.getRequestURI().getPath().replaceAll("\\D", ""));
            byte[] body;
            synchronized (this) {
                body = n < images.size() ? images.get(n) : null;
            }
            new Exchange(ex, base()).send(body == null ? 404 : 200, "image/jpeg", body == null ? new byte[0] : body);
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

    private synchronized JSONObject upload(Exchange request) throws Exception {
        byte[] file = request.files.get("file");
        if (file == null || file.length == 0) {
            return fail("no image");
        }
        images.add(file);
        return ok(new JSONObject().put("url", base() + "/img/" + (images.size() - 1) + ".jpg"));
    }

    private synchronized JSONObject post(Exchange request) throws Exception {
        Map<String, String> fields = new TreeMap<String, String>(request.params);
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
            // The appid and mch_id are fixed here, and the prepay_id is built from the order count
            // and payId; in WeChat Pay the prepay_id is issued by WeChat's unified-order API, not
            // made by the merchant's server.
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
            // The MD5 is taken over the sorted fields joined as key=value&, with no merchant key,
            // unlike WeChat Pay's signing, which appends key= and the merchant's API key before
            // taking the uppercase MD5.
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
        JSONObject handle(Exchange request) throws Exception;
    }

    private static void answer(Exchange request, Handler handler) throws IOException {
        Object json;
        try {
            json = handler.handle(request);
        } catch (Exception e) {
            json = "{\"cd\":\"1\",\"msg\":\"bad request\"}";
        }
        request.json(200, json);
    }
}
