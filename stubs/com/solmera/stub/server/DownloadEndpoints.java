/*
 * STAND-IN for the file host that the SDK's downloads fetch from (the companion app of the exit prompt, the game's
 * update APK, the game center's games); part of the stand-in SDK server (see SdkServer), on its port and hosts.
 * It is not that host: it serves the bytes published to it under a name, GET /download/<name>, streamed with no
 * length announced (chunked), and answers HTTP 404 for a name it does not hold.
 */
package com.solmera.stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadEndpoints {
    private static final String PATH = "/download/";
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Puts a file on the host and returns the URL it is served at. */
    public static String publish(String name, byte[] content) {
        files.put(name, content);
        return url(name);
    }

    public static String url(String name) {
        return "http://adapi.sdk.example" + PATH + name;
    }

    static void register(HttpServer http) {
        http.createContext(PATH, exchange -> {
            byte[] content = files.get(exchange.getRequestURI().getPath().substring(PATH.length()));
            System.out.println("[stand-in file host] " + exchange.getRequestURI()
                    + (content == null ? " -> 404" : " -> " + content.length + " bytes"));
            if (content == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        });
    }
}
