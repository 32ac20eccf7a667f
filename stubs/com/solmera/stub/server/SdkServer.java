/*
 * STAND-IN for the SDK's backend (the sign-in and billing service behind com.ralvinex.net.Constant and
 * com.dalvolin.net.HostConfig). It is not that service: a small HTTP server on port 80 of this machine that keeps
 * everything in memory (ServerState) and computes every answer from what it holds. The code reaches it through
 * XYPaySDK.isHttps=false and the JVM hosts file (-Djdk.net.hosts.file=target/hosts): start() writes there the SDK hosts
 * (HOST_NAMES) mapped to the loopback address it listens on. That is 127.0.0.1 unless another program on the machine
 * holds port 80 there; then it takes another 127.x.y.z, so test runs side by side do not collide.
 * Tests start it with SdkServer.start(); the start command runs it the same way.
 *
 * Requests: form posts. A signed request (app.sign.BaseSigner) carries only "t" and "o"; o is the sorted "k=v&k=v"
 * string, XXTEA-encrypted (BlockTeaCipher) with the key md5hex("YOUR_SIGN_KEY" + t) and hex-encoded. The server
 * decrypts it by that same key rule. Plain form fields and the query string are read as well.
 * Answers: the envelope {"ret": int, "msg": String, "data": ...} that com.ralvinex.net.XYHttpUtils parses; ret 0 = ok.
 *
 * HOW TO ADD AN ENDPOINT (in your own file, one registration line here):
 *   1. Write stubs/com/solmera/stub/server/<Area>Endpoints.java:
 *          final class PayEndpoints {
 *              static void register(SdkServer server) {
 *                  server.route("/inapi/usePayAction", (params, state) -> {
 *                      ServerState.Account account = state.session(params);    // the signed-in account or Failure
 *                      JSONObject data = new JSONObject();
 *                      data.put("amount", params.get("amount"));               // computed from the request and state
 *                      return data;                                             // becomes "data" of {ret:0, msg, data}
 *                  });
 *              }
 *          }
 *      A handler returns the "data" object (JSONObject, JSONArray or String), or a Reply for its own ret/msg or a
 *      raw body; it throws new Failure(ret, msg) for an error answer. Area state lives in your file or in ServerState.
 *   2. Add its line to registerAll() below (each on its own line, so merges stay clean).
 */
package com.solmera.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class SdkServer {

    /** One endpoint: reads the decoded request params and the server's state, returns the "data" of the answer. */
    public interface Endpoint {
        Object handle(Map<String, String> params, ServerState state) throws Exception;
    }

    /** An error answer: {ret, msg, data:""}. */
    public static final class Failure extends Exception {
        final int ret;

        public Failure(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    /** A full answer when the handler picks ret/msg itself, or a raw body (not enveloped). */
    public static final class Reply {
        final int ret;
        final String msg;
        final Object data;
        final String raw;

        public Reply(int ret, String msg, Object data) {
            this.ret = ret;
            this.msg = msg;
            this.data = data;
            this.raw = null;
        }

        public Reply(String raw) {
            this.ret = 0;
            this.msg = null;
            this.data = null;
            this.raw = raw;
        }
    }

    public static final int PORT = 80;
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String RUNNING = "com.solmera.stub.server.running";
    private static final String ADDRESS = "com.solmera.stub.server.address";
    /** The hosts of com.ralvinex.net.Constant and com.dalvolin.net.HostConfig. */
    static final String HOST_NAMES =
            "adapi.sdk.example adapi.payment.example kf.support.example beat.sdk.example kfservice.support.example";
    private static SdkServer instance;

    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private final ServerState state = new ServerState();
    private HttpServer http;

    private static void registerAll(SdkServer server) {
        AccountEndpoints.register(server);
        UserCenterEndpoints.register(server);
        PayEndpoints.register(server);
        RealNameEndpoints.register(server);

    }

    /** Starts the server once per class loader; a server of another (Robolectric) class loader is stopped first. */
    public static synchronized SdkServer start() throws IOException {
        if (instance != null) {
            return instance;
        }
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof AutoCloseable) {
            try {
                ((AutoCloseable) other).close();
            } catch (Exception ignored) {
            }
        }
        SdkServer server = new SdkServer();
        registerAll(server);
        server.http = bind();
        server.http.createContext("/", server::serve);
        DownloadEndpoints.register(server.http);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        AutoCloseable stopper = () -> server.http.stop(0);
        System.getProperties().put(RUNNING, stopper);
        instance = server;
        System.out.println("[stand-in SDK server] listening on " + System.getProperty(ADDRESS) + ":" + PORT);
        return server;
    }

    /** Port 80 on this JVM's loopback address (kept for the JVM's life: its name lookups stay valid), and the hosts file. */
    private static HttpServer bind() throws IOException {
        String address = System.getProperty(ADDRESS);
        Random random = new Random();
        for (int attempt = 0; ; attempt++) {
            String candidate = address != null ? address : attempt == 0 ? "127.0.0.1"
                    : "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(254));
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(candidate, PORT), 0);
                System.setProperty(ADDRESS, candidate);
                String hostsFile = System.getProperty("jdk.net.hosts.file");
                if (hostsFile != null) {
                    Files.write(Paths.get(hostsFile), (candidate + " " + HOST_NAMES + "\n").getBytes(StandardCharsets.UTF_8));
                }
                return http;
            } catch (BindException e) {
                if (address != null || attempt > 50) {
                    throw e;
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    public ServerState state() {
        return state;
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        String body;
        try {
            if (query != null) {
                params.putAll(parseForm(query, true));
            }
            params.putAll(parseForm(readAll(exchange.getRequestBody()), true));
            if (params.containsKey("t") && params.containsKey("o")) {
                params.putAll(parseForm(decrypt(params.get("o"), params.get("t")), false));
            }
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                throw new Failure(404, "no such endpoint: " + path);
            }
            Object result = endpoint.handle(params, state);
            if (result instanceof Reply && ((Reply) result).raw != null) {
                body = ((Reply) result).raw;
            } else if (result instanceof Reply) {
                Reply reply = (Reply) result;
                body = envelope(reply.ret, reply.msg, reply.data);
            } else {
                body = envelope(0, "success", result);
            }
        } catch (Failure failure) {
            body = envelope(failure.ret, failure.getMessage(), "");
        } catch (Exception e) {
            body = envelope(500, "server error: " + e, "");
        }
        System.out.println("[stand-in SDK server] " + path + " " + params + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String envelope(int ret, String msg, Object data) {
        try {
            return new JSONObject().put("ret", ret).put("msg", msg == null ? "" : msg)
                    .put("data", data == null ? "" : data).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    /** "k=v&k=v": decoded form fields, or the raw (unescaped) signed string, split at the first '='. */
    private static Map<String, String> parseForm(String text, boolean urlEncoded) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (urlEncoded) {
                key = URLDecoder.decode(key, StandardCharsets.UTF_8);
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            }
            if (!key.isEmpty()) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** Reads "o": hex → XXTEA decrypt with the UTF-8 bytes of md5hex(SIGN_KEY + t), cut to 16 bytes. */
    static String decrypt(String hex, String t) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((SIGN_KEY + t).getBytes(StandardCharsets.UTF_8));
        StringBuilder keyHex = new StringBuilder();
        for (byte b : digest) {
            keyHex.append(String.format("%02x", b & 0xff));
        }
        int[] v = toInts(data);
        int[] k = toInts(keyHex.substring(0, 16).getBytes(StandardCharsets.UTF_8));
        int n = v.length;
        if (n > 1) {
            int rounds = 6 + 52 / n;
            int sum = rounds * 0x9e3779b9;
            int y = v[0];
            int z;
            while (sum != 0) {
                int e = (sum >>> 2) & 3;
                int p;
                for (p = n - 1; p > 0; p--) {
                    z = v[p - 1];
                    y = v[p] -= mix(sum, y, z, p, e, k);
                }
                z = v[n - 1];
                y = v[0] -= mix(sum, y, z, p, e, k);
                sum -= 0x9e3779b9;
            }
        }
        int length = v[n - 1];
        byte[] plain = new byte[length];
        for (int i = 0; i < length; i++) {
            plain[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        return ((sum ^ y) + (k[(p & 3) ^ e] ^ z)) ^ ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4));
    }

    private static int[] toInts(byte[] data) {
        int[] v = new int[(data.length + 3) >>> 2];
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xff) << ((i & 3) << 3);
        }
        return v;
    }
}
