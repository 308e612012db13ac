// Stand-in for the wallet server (in-JVM, 127.0.0.1): creates and keeps recharge, spend and extract orders.
package com.belvalin.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * POST {url}/recharge, /spend, /extract with a JSON object of strings; answers a JSON object with
 * returnCode "00" and the order, or another returnCode and returnMsg. Start it on port 0 and point
 * WalletApi.serverUrl at url().
 */
public class WalletServer implements HttpHandler {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, String[]> merchants = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

    public WalletServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wallet/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/wallet";
    }

    /** Registers a merchant app: orders are taken for known merAppIds only. */
    public void addMerchant(String merAppId, String merId, String merName) {
        merchants.put(merAppId, new String[]{merId, merName});
    }

    public Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {
                }.getType());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> reply = answer(path.substring(path.lastIndexOf('/') + 1), request);
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Map<String, String> answer(String kind, Map<String, String> request) {
        String[] merchant = merchants.get(request.get("merAppId"));
        if (merchant == null) {
            return refuse("01", "商户不存在");
        }
        if (isBlank(request.get("merUserId"))) {
            return refuse("02", "merUserId为空");
        }
        Map<String, String> order = new HashMap<>(request);
        order.put("kind", kind);
        Map<String, String> reply = new HashMap<>();
        if ("recharge".equals(kind) || "extract".equals(kind)) {
            BigDecimal amount = amount(request.get("tranAmt"));
            if (amount == null || amount.signum() <= 0) {
                return refuse("03", "金额有误");
            }
            String orderId = ("recharge".equals(kind) ? "R" : "E") + String.format("%08d", sequence.incrementAndGet());
            reply.put("orderId", orderId);
            reply.put("tranAmt", amount.setScale(2).toPlainString());
            order.putAll(reply);
            orders.put(orderId, order);
        } else if ("spend".equals(kind)) {
            String outTradeNo = request.get("outTradeNo");
            BigDecimal payAmt = amount(request.get("payAmt"));
            BigDecimal discountAmt = amount(request.get("discountAmt"));
            BigDecimal payFee = amount(request.get("payFee"));
            if (isBlank(outTradeNo) || orders.containsKey(outTradeNo)) {
                return refuse("04", "订单号重复");
            }
            if (payAmt == null || discountAmt == null || payFee == null
                    || payAmt.subtract(discountAmt).compareTo(payFee) != 0) {
                return refuse("03", "金额有误");
            }
            reply.put("outTradeNo", outTradeNo);
            reply.put("totalFee", payAmt.setScale(2).toPlainString());
            reply.put("discountAmt", discountAmt.setScale(2).toPlainString());
            reply.put("payFee", payFee.setScale(2).toPlainString());
            reply.put("random", UUID.randomUUID().toString().replace("-", ""));
            reply.put("merId", merchant[0]);
            reply.put("merName", merchant[1]);
            reply.put("sign", md5("merId=" + merchant[0] + "&outTradeNo=" + outTradeNo + "&payFee=" + reply.get("payFee")
                    + "&random=" + reply.get("random")));
            order.putAll(reply);
            orders.put(outTradeNo, order);
        } else {
            return refuse("05", "不支持的请求");
        }
        reply.put("returnCode", "00");
        reply.put("returnMsg", "成功");
        return reply;
    }

    private static Map<String, String> refuse(String code, String msg) {
        Map<String, String> reply = new HashMap<>();
        reply.put("returnCode", code);
        reply.put("returnMsg", msg);
        return reply;
    }

    private static BigDecimal amount(String text) {
        try {
            return text == null ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.isEmpty();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
