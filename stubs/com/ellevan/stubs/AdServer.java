// Stand-in for the ad server, on this machine's loopback. An ad request (a JSON body with "type")
// is answered with one ad of that type, whose image is a small solid PNG that this server serves;
// unless the request says debug 1, the ad is DES-encrypted under the server's key, as DESCoder
// expects. A report (a JSON body with "action") is kept for a run to read.
package com.ellevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public class AdServer {
    /** Each report's JSON body, in the order received. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Each ad request's JSON body. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpServer server;
    private final String desKey;
    private int nextId = 1;

    /** desKey: the key that requests without debug 1 are answered under; null for none. */
    public AdServer(String desKey) throws IOException {
        this.desKey = desKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad", this::ad);
        server.createContext("/image.png", this::image);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void ad(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JSONObject body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (body.has("action")) {
                reports.add(body);
                reply(exchange, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            requests.add(body);
            JSONObject ad = new JSONObject().put("type", body.getInt("type"))
                    .put("id", "ad-" + nextId++)
                    .put("contentUrl", url("/image.png"))
                    .put("clickUrl", "https://ads.example/click");
            Object data = body.optInt("debug") == 1 ? ad : encrypt(ad.toString());
            reply(exchange, new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8),
                    "application/json");
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply(exchange, png.toByteArray(), "image/png");
    }

    private static void reply(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
