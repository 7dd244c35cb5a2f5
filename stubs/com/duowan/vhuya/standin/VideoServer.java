/*
 * Stand-in for the video site's servers (its video API, its stats and its web counter), which can't
 * be had here: a small working server on this machine (JDK HttpServer on 127.0.0.1, a free port,
 * state in memory). It answers what VideoApi asks (index.php r=play/video, r=play/baseinfo) from its
 * own videos, and counts the reports that StatsReporter sends (index.php r=play/load, r=play/do;
 * c.gif act=...) per report and vid. Tests and the start command start it and add videos by code.
 */
package com.duowan.vhuya.standin;

import com.duowan.bbs.standin.ForumServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoServer {

    /** A video: its base info and, per definition, the address of its file. */
    public static class Video {
        public final String vid;
        public final String title;
        public final String channelId;
        /** Definition ("480", "720", ... or "yuanhua") to the address of that file, in server order. */
        public final Map<String, String> urls = new LinkedHashMap<>();

        Video(String vid, String title, String channelId) {
            this.vid = vid;
            this.title = title;
            this.channelId = channelId;
        }
    }

    private static final Map<String, String> NAMES = Map.of("480", "标清", "720", "高清", "1080", "超清",
            "yuanhua", "原画");
    private static VideoServer instance;

    private final HttpServer server;
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, Integer> reports = new HashMap<>();
    private int nextId = 1000;

    private VideoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/index.php", this::handle);
        server.createContext("/c.gif", this::handle);
        server.start();
    }

    /** Starts the one server of this process on a free port, or returns the running one. */
    public static synchronized VideoServer start() throws IOException {
        if (instance == null) {
            instance = new VideoServer();
        }
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Forgets all videos and reports. */
    public synchronized void reset() {
        videos.clear();
        reports.clear();
    }

    /** Adds a video with a file per definition, in the order given. */
    public synchronized Video addVideo(String title, String channelId, String... definitions) {
        Video video = new Video(String.valueOf(nextId++), title, channelId);
        for (String definition : definitions) {
            video.urls.put(definition, "http://127.0.0.1:" + port() + "/v/" + video.vid + "_" + definition + ".mp4");
        }
        videos.put(video.vid, video);
        return video;
    }

    /** How many reports of this kind (r=play/load, play/do, or the counter's act) came for vid. */
    public synchronized int reports(String kind, String vid) {
        return reports.getOrDefault(kind + " " + vid, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = ForumServer.parse(exchange.getRequestURI().getRawQuery());
        String body;
        synchronized (this) {
            body = answer(exchange.getRequestURI().getPath(), params);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> params) {
        String vid = params.get("vid");
        Video video = videos.get(vid);
        String r = params.getOrDefault("r", "");
        if (path.equals("/c.gif") || r.equals("play/load") || r.equals("play/do")) {
            String kind = path.equals("/c.gif") ? params.get("act") : r;
            reports.merge(kind + " " + vid, 1, Integer::sum);
            return "";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (r.equals("play/baseinfo")) {
            // An unknown vid gets an empty answer.
            if (video == null) {
                return "";
            }
            answer.put("vid", video.vid);
            answer.put("video_id", video.vid);
            answer.put("title", video.title);
            answer.put("channel_id", video.channelId);
            answer.put("source_name", "standin");
        } else if (r.equals("play/video") && video != null) {
            List<Map<String, Object>> items = new ArrayList<>();
            int transcodeId = Integer.parseInt(video.vid) * 10;
            for (Map.Entry<String, String> file : video.urls.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("transcode_id", String.valueOf(++transcodeId));
                item.put("vid", video.vid);
                item.put("video_name", video.title);
                item.put("task_name", NAMES.getOrDefault(file.getKey(), file.getKey()));
                item.put("definition", file.getKey());
                item.put("transcode", Map.of("transcode_id", String.valueOf(transcodeId), "urls", List.of(file.getValue())));
                items.add(item);
            }
            answer.put("code", 1);
            answer.put("result", Map.of("code", Map.of("url", "http://127.0.0.1:" + port() + "/v/" + video.vid),
                    "items", items));
        } else {
            answer.put("code", 0);
            answer.put("msg", "no such video");
        }
        return new Gson().toJson(answer);
    }
}
