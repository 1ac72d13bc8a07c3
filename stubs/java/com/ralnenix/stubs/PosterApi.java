/*
 * Replacement for the poster API, which cannot be reached from here: answers the REST gateway's
 * POST forms (channels, posters in pages, the pictures of a poster, their goods, the goods'
 * details) and the start-up check from stubs/data/posters.json, and serves the images it names
 * from stubs/data/img (a "_100x100.jpg" suffix asks for the same image as a thumbnail).
 */
package com.ralnenix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PosterApi {
    /** The most posters one page holds, whatever page_size asks for. */
    static final int MAX_PAGE = 8;
    static final String IMG = "http://gw.api.taobao.com/img/";

    static void register(HttpServer server) {
        StubServer.context(server, "/router/rest", PosterApi::rest);
        StubServer.context(server, "/syscheck.htm", e -> StubServer.send(e, 200, "text/plain", "ok"));
        StubServer.context(server, "/img/", e -> {
            String name = e.getRequestURI().getPath().substring(5).replace("_100x100.jpg", "");
            StubServer.send(e, 200, "image/png", Files.readAllBytes(Paths.get(StubServer.DATA + "img/" + name)));
        });
        // Every item page is the same fixed HTML, whatever item the path names, where the real
        // site serves each item's own page.
        StubServer.context(server, "/item/", e -> StubServer.send(e, 200, "text/html", "<html><body>item</body></html>"));
    }

    private static Map<String, String> form(HttpExchange e) throws Exception {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = e.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private static void rest(HttpExchange e) throws Exception {
        Map<String, String> form = form(e);
        JSONObject data = new JSONObject(StubServer.read("posters.json"));
        String method = form.get("method");
        JSONObject answer;
        if ("taobao.huabao.channels.get".equals(method)) {
            answer = wrap("huabao_channels_get_response", "channels", "poster_channel", data.getJSONArray("channels"));
        } else if ("taobao.huabao.posters.get".equals(method)) {
            answer = wrap("huabao_posters_get_response", "posters", "poster", posters(data, form));
        } else if ("taobao.huabao.poster.get".equals(method)) {
            JSONArray pics = new JSONArray();
            for (JSONObject p : list(data.getJSONArray("pictures")))
                if (String.valueOf(p.getInt("poster_id")).equals(form.get("poster_id")))
                    pics.put(p);
            answer = wrap("huabao_poster_get_response", "pics", "poster_picture", pics);
        } else if ("taobao.huabao.poster.goodsinfo.get".equals(method)) {
            JSONArray goods = new JSONArray();
            for (JSONObject p : list(data.getJSONArray("pictures")))
                if (String.valueOf(p.getInt("poster_id")).equals(form.get("poster_id")))
                    for (JSONObject g : list(data.getJSONArray("goods")))
                        if (g.getString("pic_id").equals(p.getString("id")))
                            goods.put(new JSONObject().put("num_id", g.getString("num_iid")).put("pic_id", g.getString("pic_id"))
                                    .put("short_title", g.getString("short_title")));
            answer = wrap("huabao_poster_goodsinfo_get_response", "goodsinfolist", "poster_goods_info", goods);
        } else if ("taobao.taobaoke.items.convert".equals(method)) {
            List<String> ids = Arrays.asList(form.get("num_iids").split(","));
            JSONArray items = new JSONArray();
            for (JSONObject g : list(data.getJSONArray("goods")))
                if (ids.contains(g.getString("num_iid")))
                    items.put(g);
            answer = wrap("taobaoke_items_convert_response", "taobaoke_items", "taobaoke_item", items);
        } else {
            answer = new JSONObject().put("error_response", new JSONObject().put("msg", "Invalid method"));
        }
        StubServer.send(e, 200, "application/json", answer.toString());
    }

    /** The page page_no of the channel's posters, heaviest first as stored. */
    private static JSONArray posters(JSONObject data, Map<String, String> form) throws Exception {
        int size = Math.min(Integer.parseInt(form.get("page_size")), MAX_PAGE);
        int from = (Integer.parseInt(form.get("page_no")) - 1) * size;
        JSONArray page = new JSONArray();
        int at = 0;
        for (JSONObject p : list(data.getJSONArray("posters"))) {
            if (!String.valueOf(p.getInt("channel_id")).equals(form.get("channel_id")))
                continue;
            if (at >= from && at < from + size) {
                String cover = IMG + p.getString("cover");
                page.put(new JSONObject(p.toString()).put("id", String.valueOf(p.getInt("id"))).put("cover_urls", cover + "," + cover)
                        .put("hits", String.valueOf(p.getInt("hits"))).put("channel_id", String.valueOf(p.getInt("channel_id"))));
            }
            at++;
        }
        return page;
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        JSONObject[] items = new JSONObject[array.length()];
        for (int i = 0; i < items.length; i++)
            items[i] = array.getJSONObject(i);
        return Arrays.asList(items);
    }

    private static JSONObject wrap(String response, String group, String item, JSONArray items) throws Exception {
        return new JSONObject().put(response, new JSONObject().put(group, new JSONObject().put(item, items)));
    }
}
