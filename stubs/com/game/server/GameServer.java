package com.game.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, on 127.0.0.1: /login exchanges a channel account for the game's
 * user id and a token, /order gives a new order id for a logged-in user.
 */
public class GameServer {
    private final AtomicLong mOrders = new AtomicLong();
    private HttpServer mServer;

    /** Starts on a free port and returns the base address for the developer params. */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/login", exchange -> answer(exchange, () -> login(form(exchange))));
        mServer.createContext("/order", exchange -> answer(exchange, () -> order(form(exchange))));
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        String uid = form.get("uid");
        if (isEmpty(uid) || isEmpty(form.get("memkey"))) {
            return fail("1001", "uid or memkey missing");
        }
        return new JSONObject().put("status", "ok")
                .put("common", new JSONObject().put("uid", form.get("channel") + "_" + uid))
                .put("ext", "token=" + UUID.randomUUID());
    }

    private JSONObject order(Map<String, String> form) throws JSONException {
        if (isEmpty(form.get("uid"))) {
            return fail("1002", "uid missing");
        }
        return new JSONObject().put("status", "ok").put("data", new JSONObject()
                .put("order_id", "order" + mOrders.incrementAndGet())
                .put("channel_product_id", "moge." + form.get("Product_Id")));
    }

    private static JSONObject fail(String errorNo, String error) throws JSONException {
        return new JSONObject().put("status", "fail")
                .put("data", new JSONObject().put("error_no", errorNo).put("error", error));
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private interface Answer {
        JSONObject get() throws IOException, JSONException;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        byte[] body;
        try {
            body = answer.get().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
