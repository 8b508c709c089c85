// Stand-in for the ChinaUMS pre-order gateway (billing, out of reach here): a loopback HTTP server that knows one
// merchant key, checks each request's sign with it and answers with a pre-order made from that request.
package com.chinaums.gateway;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Gateway {
    private final String key;
    private final HttpServer server;
    private final AtomicLong serial = new AtomicLong();

    public Gateway(String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject request = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        if (sign(request).equals(request.getString("sign"))) {
            JSONObject pay = new JSONObject();
            pay.put("merOrderId", request.getString("merOrderId"));
            pay.put("totalAmount", request.getString("totalAmount"));
            pay.put("msgType", request.getString("msgType"));
            pay.put("tn", request.getString("requestTimestamp").replaceAll("\\D", "") + String.format("%06d", serial.incrementAndGet()));
            answer.put("errCode", "SUCCESS");
            answer.put("appPayRequest", pay);
        } else {
            answer.put("errCode", "INVALID_SIGN");
            answer.put("errMsg", "sign does not match the merchant key");
        }
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // sorted name=value pairs without sign and empty values, joined by '&', then SHA-256 hex of that plus the key
    private String sign(JSONObject request) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, Object> field : new TreeMap<>(request).entrySet()) {
            String value = field.getValue() == null ? "" : field.getValue().toString();
            if (!field.getKey().equals("sign") && !value.isEmpty()) {
                content.append(content.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(value);
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((content + key).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
