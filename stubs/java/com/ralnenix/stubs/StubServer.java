/*
 * Replacement for the app's own servers, which cannot be reached from here: a small JDK HTTP
 * server on this machine (port 80, the port of the app's URLs), answering from the data files in
 * stubs/data. Configs.HostName* name localhost; stubs/hosts maps the other host names here.
 */
package com.ralnenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
    static final String DATA = "stubs/data/";
    private static HttpServer server;
    private static final AtomicInteger users = new AtomicInteger(1000);
    /** The update flag of the check-in answer: 0 none, 1 optional, 2 forced. */
    public static volatile int updateFlag;

    /** A handler that may fail with any exception; the server answers 500 then. */
    interface Handler {
        void handle(HttpExchange e) throws Exception;
    }

    static void context(HttpServer server, String path, Handler handler) {
        server.createContext(path, e -> {
            try {
                handler.handle(e);
            } catch (Exception failure) {
                send(e, 500, "text/plain", String.valueOf(failure));
            }
        });
    }

    public static synchronized void start() throws Exception {
        updateFlag = new JSONObject(read("checkin.json")).getJSONObject("update").getInt("flag");
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        context(server, "/tlcy/user/commonmessage.action", StubServer::checkin);
        context(server, "/tlcy/content/radioservice.action", StubServer::radioService);
        context(server, "/stream/", StubServer::stream);
        context(server, "/wap/", e -> send(e, 200, "text/html", "<html><body>wap</body></html>"));
        PosterApi.register(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }

    /** The JSON of the request parameter: Base64 as the app sends it, not URL-encoded. */
    private static JSONObject request(HttpExchange e) throws Exception {
        for (String pair : e.getRequestURI().getRawQuery().split("&"))
            if (pair.startsWith("request="))
                return new JSONObject(new String(Base64.getDecoder().decode(pair.substring(8)), StandardCharsets.UTF_8));
        return new JSONObject();
    }

    private static void checkin(HttpExchange e) throws Exception {
        JSONObject answer = new JSONObject(read("checkin.json"));
        answer.getJSONObject("update").put("flag", updateFlag);
        String uid = request(e).getJSONObject("common").optString("uid");
        answer.put("userid", uid.isEmpty() ? String.valueOf(users.incrementAndGet()) : uid);
        send(e, 200, "application/json", answer.toString());
    }

    /** Type 2: the stream address of radioid; type 1: stations whose name (category 0) or category (1) holds keyword. */
    private static void radioService(HttpExchange e) throws Exception {
        JSONObject req = request(e);
        JSONObject answer = new JSONObject();
        if (req.optInt("type") == 2) {
            String[] station = station(req.optInt("radioid"));
            answer.put("result", station == null ? 0 : 1);
            if (station != null) {
                answer.put("limit", Integer.parseInt(station[7]));
                answer.put("url", "http://localhost/stream/" + station[0]);
            }
        } else {
            String keyword = req.optString("keyword").trim();
            int field = req.optInt("category") == 1 ? 3 : 1;
            JSONArray radios = new JSONArray();
            for (String[] s : stations())
                if (s[field].contains(keyword))
                    radios.put(new JSONObject().put("id", Integer.parseInt(s[0])).put("name", s[1]).put("info", s[2])
                            .put("icon", Integer.parseInt(s[4])).put("type", Integer.parseInt(s[5])).put("initial", s[6]));
            answer.put("result", radios.length() == 0 ? 0 : 1).put("radios", radios);
        }
        send(e, 200, "application/json", answer.toString());
    }

    static List<String[]> stations() throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : read("stations.tsv").split("\n"))
            if (!line.startsWith("#") && !line.isEmpty())
                list.add(line.split("\t"));
        return list;
    }

    private static String[] station(int id) throws IOException {
        for (String[] s : stations())
            if (Integer.parseInt(s[0]) == id)
                return s;
        return null;
    }

    /** A live stream: the WAV header once, then its PCM over and over, as fast as the listener reads, until it leaves. */
    private static void stream(HttpExchange e) throws IOException {
        byte[] wav = Files.readAllBytes(Paths.get(DATA + "tone.wav"));
        e.getResponseHeaders().set("Content-Type", "audio/wav");
        e.sendResponseHeaders(200, 0);
        int chunk = Wav.byteRate(wav) / 16;
        try (OutputStream out = e.getResponseBody()) {
            out.write(wav, 0, ShadowNetWorkEngine.HEADER);
            for (int at = ShadowNetWorkEngine.HEADER; ; at += chunk) {
                if (at + chunk > wav.length)
                    at = ShadowNetWorkEngine.HEADER;
                out.write(wav, at, chunk);
            }
        } catch (IOException end) {
            // the listener stopped
        }
    }

    static void send(HttpExchange e, int code, String type, String body) throws IOException {
        send(e, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange e, int code, String type, byte[] body) throws IOException {
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(code, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}
