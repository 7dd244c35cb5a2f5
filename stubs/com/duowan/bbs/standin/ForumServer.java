/*
 * Stand-in for the forum's server, which can't be had here: a small working forum server on this
 * machine (JDK HttpServer, state in memory). It answers the mobile API that ForumApi calls
 * (api/mobile/index.php?module=...) from its own state. Tests and the start command start it and
 * seed it by code.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ForumServer {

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

    private static ForumServer instance;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** auth cookie value -> uid */
    private final Map<String, Integer> sessions = new HashMap<>();
    /** device id -> uid of the push binding */
    private final Map<String, Integer> pushBindings = new HashMap<>();

    private ForumServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/mobile/index.php", this::handle);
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
        synchronized (this) {
            User user = signedInUser(exchange.getRequestHeaders().getFirst("Cookie"));
            answer = answer(params.get("module"), params, user);
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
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
            default:
                return message(variables(user), "module_not_found", "未知的请求");
        }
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

    private static Map<String, Object> variables(User user) {
        Map<String, Object> variables = new LinkedHashMap<>();
        variables.put("member_uid", user == null ? 0 : user.uid);
        variables.put("member_username", user == null ? "" : user.username);
        return variables;
    }

    private static Map<String, Object> message(Map<String, Object> variables, String messageval, String messagestr) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("messageval", messageval);
        message.put("messagestr", messagestr);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Variables", variables);
        answer.put("Message", message);
        return answer;
    }

    private static Map<String, String> parse(String encoded) {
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
