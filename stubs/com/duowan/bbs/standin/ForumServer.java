/*
 * Stand-in for the forum's server, which can't be had here: a small working forum server on this
 * machine (JDK HttpServer, state in memory). It answers the mobile API that ForumApi calls
 * (api/mobile/index.php?module=...) from its own state, and serves uploaded avatars. Tests and the
 * start command start it and seed it by code.
 */
package com.duowan.bbs.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yy.android.udbopensdk.StandInAccounts;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ForumServer {

    /** A group of forums (type "group") or a forum in a group (type "forum"). */
    public static class Forum {
        public final String type;
        public final int fid;
        public final int fup;
        public final String name;

        Forum(String type, int fid, int fup, String name) {
            this.type = type;
            this.fid = fid;
            this.fup = fup;
            this.name = name;
        }
    }

    /** A thread of a forum. */
    public static class ForumThread {
        public final int tid;
        public final int fid;
        public String subject;
        public final User author;
        public final long dateline;

        ForumThread(int tid, int fid, String subject, User author, long dateline) {
            this.tid = tid;
            this.fid = fid;
            this.subject = subject;
            this.author = author;
            this.dateline = dateline;
        }
    }

    /** A forum user. */
    public static class User {
        public final int uid;
        public final String username;
        public final long yyuid;
        public final int gender;

        User(int uid, String username, long yyuid, int gender) {
            this.uid = uid;
            this.username = username;
            this.yyuid = yyuid;
            this.gender = gender;
        }
    }

    /** A part of the API: answers the modules it holds from the server's state, null for others. */
    interface Part {
        Map<String, Object> answer(String module, Map<String, String> params, User user);

        void reset();
    }

    private static ForumServer instance;

    private final HttpServer server;
    private final Gson gson = new Gson();
    final Map<Integer, User> users = new LinkedHashMap<>();
    /** auth cookie value -> uid */
    final Map<String, Integer> sessions = new HashMap<>();
    /** device id -> uid of the push binding */
    private final Map<String, Integer> pushBindings = new HashMap<>();
    final List<Forum> forums = new ArrayList<>();
    final List<ForumThread> threads = new ArrayList<>();
    /** uid -> the fids the user follows, in the order followed */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** uid -> unread private chats, unread notices */
    final Map<Integer, int[]> unread = new HashMap<>();
    /** modules whose next request fails with HTTP 500 */
    private final Set<String> failing = new HashSet<>();

    /** The forums' own modules: followed forums, a forum's threads. */
    public final ForumPart forumPart = new ForumPart(this);
    /** Threads, posts and comments. */
    public final ThreadPart threadPart = new ThreadPart(this);
    /** New threads and edited posts. */
    public final WritingPart writingPart = new WritingPart(this);
    /** Users: profiles, search, follows, blacklist. */
    public final UserPart userPart = new UserPart(this);
    /** Private messages and notices. */
    public final MessagePart messagePart = new MessagePart(this);
    public final OldPart oldPart = new OldPart(this);
    private final List<Part> parts = Arrays.asList(forumPart, threadPart, writingPart, userPart, messagePart, oldPart);

    private ForumServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/mobile/index.php", this::handle);
        server.createContext(ThreadPart.ATTACHMENT_PATH, threadPart::serveAttachment);
        server.createContext("/uc_server/avatar.php", userPart::avatar);
        server.start();
    }

    /** Starts the one server of this process on a free port, or returns the running one. */
    public static synchronized ForumServer start() throws IOException {
        if (instance == null) {
            instance = new ForumServer();
        }
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Forgets all state. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        pushBindings.clear();
        forums.clear();
        threads.clear();
        follows.clear();
        unread.clear();
        failing.clear();
        for (Part part : parts) {
            part.reset();
        }
    }

    public synchronized Forum addGroup(String name) {
        Forum group = new Forum("group", forums.size() + 1, 0, name);
        forums.add(group);
        return group;
    }

    public synchronized Forum addForum(Forum group, String name) {
        Forum forum = new Forum("forum", forums.size() + 1, group.fid, name);
        forums.add(forum);
        return forum;
    }

    public synchronized ForumThread addThread(Forum forum, User author, String subject) {
        ForumThread thread = new ForumThread(threads.size() + 1, forum.fid, subject, author, System.currentTimeMillis() / 1000);
        threads.add(thread);
        return thread;
    }

    public synchronized void follow(User user, Forum forum) {
        Set<Integer> fids = follows.get(user.uid);
        if (fids == null) {
            fids = new LinkedHashSet<>();
            follows.put(user.uid, fids);
        }
        fids.add(forum.fid);
    }

    /** A private chat message or a notice that the user has not read yet. */
    public synchronized void addUnread(User user, boolean chat) {
        int[] counts = unread.get(user.uid);
        if (counts == null) {
            counts = new int[2];
            unread.put(user.uid, counts);
        }
        counts[chat ? 0 : 1]++;
    }

    /** The next request of the module fails with HTTP 500, as a broken server would. */
    public synchronized void failNext(String module) {
        failing.add(module);
    }

    public synchronized User addUser(String username, long yyuid, int gender) {
        User user = new User(users.size() + 1, username, yyuid, gender);
        users.put(user.uid, user);
        return user;
    }

    public synchronized User findUser(String username) {
        for (User user : users.values()) {
            if (user.username.equals(username)) {
                return user;
            }
        }
        return null;
    }

    /** The uid that the device's push channel is bound to, or null. */
    public synchronized Integer pushBinding(String deviceId) {
        return pushBindings.get(deviceId);
    }

    private User userOfYyuid(long yyuid) {
        for (User user : users.values()) {
            if (user.yyuid == yyuid) {
                return user;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Map<String, Object> answer;
        boolean fail;
        synchronized (this) {
            fail = failing.remove(params.get("module"));
            User user = signedInUser(exchange.getRequestHeaders().getFirst("Cookie"));
            answer = fail ? null : answer(params.get("module"), params, user);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(fail ? 500 : answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String module, Map<String, String> params, User user) {
        if (module == null) {
            return null;
        }
        switch (module) {
            case "udblogin": {
                long yyuid = Long.parseLong(params.getOrDefault("yyuid", "0"));
                if (!StandInAccounts.checkTicket(yyuid, params.get("ticket"))) {
                    return message(variables(null), "verify_token_failed", "登录凭证无效");
                }
                User account = userOfYyuid(yyuid);
                if (account == null) {
                    return message(variables(null), "user_need_activate", "请激活论坛帐号");
                }
                return message(signIn(account), "verify_token_succeed", "登录成功");
            }
            case "activeuser": {
                long yyuid = Long.parseLong(params.getOrDefault("yyuid", "0"));
                String username = params.getOrDefault("username", "").trim();
                if (!StandInAccounts.checkTicket(yyuid, params.get("ticket"))) {
                    return message(variables(null), "verify_token_failed", "登录凭证无效");
                }
                if (userOfYyuid(yyuid) != null) {
                    return message(variables(null), "user_already_active", "该帐号已激活");
                }
                if (username.isEmpty() || findUser(username) != null) {
                    return message(variables(null), "username_exists", "用户名已被使用");
                }
                User account = addUser(username, yyuid, Integer.parseInt(params.getOrDefault("gender", "0")));
                return message(signIn(account), "active_user_succeed", "激活成功");
            }
            case "pushbind": {
                String deviceId = params.get("deviceid");
                if ("bind".equals(params.get("action")) && user != null) {
                    pushBindings.put(deviceId, user.uid);
                } else if ("unbind".equals(params.get("action"))) {
                    pushBindings.remove(deviceId);
                }
                return message(variables(user), "push_" + params.get("action") + "_succeed", "");
            }
            case "forumindex": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Forum forum : forums) {
                    Map<String, Object> item = forumJson(forum);
                    item.put("type", forum.type);
                    item.put("fup", forum.fup);
                    list.add(item);
                }
                Map<String, Object> variables = variables(user);
                variables.put("forums", list);
                return message(variables, null, null);
            }
            default:
                for (Part part : parts) {
                    Map<String, Object> answer = part.answer(module, params, user);
                    if (answer != null) {
                        return answer;
                    }
                }
                return message(variables(user), "module_not_found", "未知的请求");
        }
    }

    static Map<String, Object> forumJson(Forum forum) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("fid", forum.fid);
        item.put("name", forum.name);
        return item;
    }

    /** A time in seconds as the forum words it in its lists, "2015-06-01 08:30". */
    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    private Map<String, Object> signIn(User user) {
        String auth = UUID.randomUUID().toString().replace("-", "");
        sessions.put(auth, user.uid);
        Map<String, Object> variables = variables(user);
        variables.put("auth", auth);
        variables.put("saltkey", UUID.randomUUID().toString().substring(0, 8));
        return variables;
    }

    private User signedInUser(String cookieHeader) {
        if (cookieHeader != null) {
            for (String pair : cookieHeader.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals("bbs_auth") && sessions.containsKey(nameValue[1])) {
                    return users.get(sessions.get(nameValue[1]));
                }
            }
        }
        return null;
    }

    static Map<String, Object> variables(User user) {
        Map<String, Object> variables = new LinkedHashMap<>();
        variables.put("member_uid", user == null ? 0 : user.uid);
        variables.put("member_username", user == null ? "" : user.username);
        return variables;
    }

    /** An answer; an action has a message, a read (messageval null) has none. */
    static Map<String, Object> message(Map<String, Object> variables, String messageval, String messagestr) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Variables", variables);
        if (messageval != null) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("messageval", messageval);
            message.put("messagestr", messagestr);
            answer.put("Message", message);
        }
        return answer;
    }

    public static Map<String, String> parse(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
