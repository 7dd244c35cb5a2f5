/*
 * Keeps every user's signature, nickname, age, avatar, credits, follows, collections, blacklist
 * and shields only in memory maps keyed by uid, which reset empties. The real forum keeps a user's
 * profile and lists stored across sessions.
 */
package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.Forum;
import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;
import com.duowan.bbs.standin.ThreadPart.Post;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the forum stand-in (see ForumServer): search, user profiles (by uid or name), follows between
 * users, a user's threads, replies and collections, the blacklist and the users whose posts are shielded.
 */
public class UserPart implements ForumServer.Part {

    private static final int PER_PAGE = 10;

    private final ForumServer server;
    private final Map<Integer, String> signatures = new HashMap<>();
    /** uid -> the nickname the user set; the user name until then */
    private final Map<Integer, String> nicknames = new HashMap<>();
    /** uid -> age in years */
    private final Map<Integer, Integer> ages = new HashMap<>();
    /** uid -> the avatar picture's bytes */
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    /** uid -> 积分, 金钱, 荣誉, 多玩草 */
    private final Map<Integer, int[]> credits = new HashMap<>();
    /** uid -> the uids the user follows, in the order followed */
    private final Map<Integer, Set<Integer>> subscriptions = new HashMap<>();
    /** uid -> the tids the user saved, in the order saved */
    private final Map<Integer, Set<Integer>> collections = new HashMap<>();
    /** uid -> the uids the user blocked */
    private final Map<Integer, Set<Integer>> blacklists = new HashMap<>();
    /** uid -> the uids whose posts the user shields */
    private final Map<Integer, Set<Integer>> shields = new HashMap<>();

    UserPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
        signatures.clear();
        nicknames.clear();
        ages.clear();
        avatars.clear();
        credits.clear();
        subscriptions.clear();
        collections.clear();
        blacklists.clear();
        shields.clear();
    }

    public void setSignature(User user, String signature) {
        synchronized (server) {
            signatures.put(user.uid, signature);
        }
    }

    public String signature(User user) {
        synchronized (server) {
            return signatures.get(user.uid);
        }
    }

    public void setAge(User user, int age) {
        synchronized (server) {
            ages.put(user.uid, age);
        }
    }

    public void setCredits(User user, int jifen, int money, int honor, int duowancao) {
        synchronized (server) {
            credits.put(user.uid, new int[]{jifen, money, honor, duowancao});
        }
    }

    public void subscribe(User user, User followed) {
        add(subscriptions, user, followed.uid);
    }

    public boolean subscribes(User user, User followed) {
        return has(subscriptions, user, followed.uid);
    }

    public boolean blocks(User user, User blocked) {
        return has(blacklists, user, blocked.uid);
    }

    public boolean shields(User user, User shielded) {
        return has(shields, user, shielded.uid);
    }

    /** Whether the thread is among the user's collections (favourite threads). */
    boolean collects(User user, int tid) {
        return has(collections, user, tid);
    }

    private boolean has(Map<Integer, Set<Integer>> sets, User user, int id) {
        synchronized (server) {
            return set(sets, user.uid).contains(id);
        }
    }

    /** The user's uploaded avatar picture, null for none. */
    public byte[] avatar(User user) {
        synchronized (server) {
            return avatars.get(user.uid);
        }
    }

    public void collect(User user, ForumThread thread) {
        add(collections, user, thread.tid);
    }

    public void block(User user, User blocked) {
        add(blacklists, user, blocked.uid);
    }

    private void add(Map<Integer, Set<Integer>> sets, User user, int id) {
        synchronized (server) {
            set(sets, user.uid).add(id);
        }
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> sets, int uid) {
        Set<Integer> set = sets.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            sets.put(uid, set);
        }
        return set;
    }

    /** Serves uc_server/avatar.php?uid=..&size=..: the uploaded avatar, or 404 for a user with none. */
    void avatar(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (server) {
            String query = exchange.getRequestURI().getQuery();
            body = avatars.get(Integer.parseInt(query.replaceAll(".*\\buid=(\\d+).*", "$1")));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        String keyword = params.getOrDefault("keyword", "");
        User of = params.containsKey("username") ? server.findUser(params.get("username"))
                : params.containsKey("uid") && !"0".equals(params.get("uid"))
                ? server.users.get(Integer.parseInt(params.get("uid"))) : user;
        Map<String, Object> variables = variables(user);
        List<Map<String, Object>> list = new ArrayList<>();
        switch (module) {
            case "searchthread": {
                for (int i = server.threads.size() - 1; i >= 0; i--) {
                    ForumThread thread = server.threads.get(i);
                    if (thread.subject.toLowerCase().contains(keyword.toLowerCase())) {
                        Map<String, Object> item = threadJson(thread);
                        item.put("dateline", ForumServer.date(thread.dateline));
                        item.put("replies", server.threadPart.replies(thread));
                        // The stub always reports 0 views for a found thread, where the real forum
                        // counts views.
                        item.put("views", 0);
                        list.add(item);
                    }
                }
                variables.put("searchresult", page(list, page, PER_PAGE));
                return message(variables, null, null);
            }
            case "searchuser": {
                for (User found : server.users.values()) {
                    if (found.username.contains(keyword)) {
                        Map<String, Object> item = userJson(found);
                        item.put("is_subscribe", user != null && subscribes(user, found) ? 1 : 0);
                        list.add(item);
                    }
                }
                variables.put("searchresult", list);
                return message(variables, null, null);
            }
            case "blacklist":
            case "subscribelist": {
                if (of == null) {
                    return message(variables, "to_login", "请先登录");
                }
                for (User listed : server.users.values()) {
                    boolean follower = "follower".equals(params.get("type"));
                    Set<Integer> set = set(module.equals("blacklist") ? blacklists : subscriptions, follower ? listed.uid : of.uid);
                    if (set.contains(follower ? of.uid : listed.uid)) {
                        list.add(userJson(listed));
                    }
                }
                // the fans and followed users come on one page, the blacklist 30 a page
                variables.put("list", module.equals("blacklist") ? page(list, page, 30) : list);
                return message(variables, null, null);
            }
            case "profile": {
                if (of == null) {
                    return user == null ? message(variables, "to_login", "请先登录") : message(variables, "user_nonexistence", "用户不存在");
                }
                Map<String, Object> space = userJson(of);
                int[] credit = credits.getOrDefault(of.uid, new int[4]);
                space.put("nickname", nicknames.getOrDefault(of.uid, of.username));
                space.put("sightml", signatures.get(of.uid));
                // The group title is the same fixed value for every user here, where the real
                // forum gives each user their own group's title.
                space.put("grouptitle", "会员");
                space.put("gender", of.gender);
                space.put("age", ages.getOrDefault(of.uid, 0));
                space.put("is_subscribe", user != null && subscribes(user, of) ? 1 : 0);
                space.put("is_friend", user != null && server.writingPart.friendsOf(user).contains(of.uid) ? 1 : 0);
                space.put("is_blocked", user != null && blocks(user, of) ? 1 : 0);
                space.put("is_shielded", user != null && shields(user, of) ? 1 : 0);
                space.put("friends", server.writingPart.friendsOf(of).size());
                space.put("extcredits8", credit[0]);
                space.put("extcredits1", credit[1]);
                space.put("extcredits2", credit[2]);
                space.put("extcredits4", credit[3]);
                int fans = 0;
                for (Set<Integer> followed : subscriptions.values()) {
                    fans += followed.contains(of.uid) ? 1 : 0;
                }
                space.put("follower", fans);
                space.put("following", set(subscriptions, of.uid).size());
                space.put("favour_thread_num", set(collections, of.uid).size());
                List<String> forums = new ArrayList<>();
                for (Forum forum : server.forums) {
                    if (server.follows.getOrDefault(of.uid, Collections.<Integer>emptySet()).contains(forum.fid)) {
                        forums.add(forum.name);
                    }
                }
                space.put("attention_forums", forums);
                space.put("attention_forums_num", forums.size());
                for (int i = server.threads.size() - 1; i >= 0; i--) {
                    if (server.threads.get(i).author == of) {
                        list.add(threadJson(server.threads.get(i)));
                    }
                }
                space.put("threads", list.size());
                int posts = 0;
                for (Post post : server.threadPart.posts) {
                    posts += !post.first && post.author == of ? 1 : 0;
                }
                space.put("posts", posts);
                space.put("threads_list", list.subList(0, Math.min(3, list.size())));
                variables.put("space", space);
                return message(variables, null, null);
            }
            case "subscribeuser":
            case "blockuser":
            case "shielduser": {
                // "on" follows, blocks or shields the user, anything else undoes it
                User marked = server.users.get(Integer.parseInt(params.getOrDefault("uid", "0")));
                if (user == null) {
                    return message(variables, "to_login", "请先登录");
                }
                String mark = module.replace("user", "");
                String word = mark.equals("subscribe") ? "关注" : mark.equals("block") ? "拉黑" : "屏蔽";
                if (marked == null || marked == user) {
                    return message(variables, mark + "_failed", "不能" + word + "该用户");
                }
                Set<Integer> set = set(mark.equals("subscribe") ? subscriptions : mark.equals("block") ? blacklists : shields, user.uid);
                boolean on = "on".equals(params.get(mark));
                if (on) {
                    set.add(marked.uid);
                } else {
                    set.remove(marked.uid);
                }
                return message(variables, mark + "_succeed", (on ? "已" : "已取消") + word + marked.username);
            }
            case "updateuserinfo": {
                if (user == null) {
                    return message(variables, "to_login", "请先登录");
                }
                // the newer screens send a signature, the older ones a nickname
                if (params.containsKey("signature")) {
                    signatures.put(user.uid, params.get("signature"));
                }
                if (!params.getOrDefault("nickname", "").trim().isEmpty()) {
                    nicknames.put(user.uid, params.get("nickname").trim());
                }
                if (!params.getOrDefault("avatar", "").isEmpty()) {
                    avatars.put(user.uid, Base64.getDecoder().decode(params.get("avatar")));
                }
                return message(variables, "update_userinfo_succeed", "资料已更新");
            }
            case "favourthread": {
                if (user == null) {
                    return message(variables, "to_login", "请先登录");
                }
                int tid = Integer.parseInt(params.getOrDefault("tid", "0"));
                if (tid < 1 || tid > server.threads.size()) {
                    return message(variables, "thread_nonexistence", "主题不存在");
                }
                if ("1".equals(params.get("favor"))) {
                    set(collections, user.uid).add(tid);
                } else if (!set(collections, user.uid).remove(tid)) {
                    return message(variables, "favorite_nonexistence", "未收藏该主题");
                }
                return message(variables, "favorite_succeed", "");
            }
            case "usercollections": {
                if (of == null) {
                    return message(variables, "to_login", "请先登录");
                }
                List<Integer> tids = new ArrayList<>(set(collections, of.uid));
                Collections.reverse(tids);
                for (int tid : tids) {
                    ForumThread thread = server.threads.get(tid - 1);
                    Map<String, Object> item = threadJson(thread);
                    item.put("title", thread.subject);
                    list.add(item);
                }
                variables.put("list", page(list, page, PER_PAGE));
                variables.put("perpage", PER_PAGE);
                return message(variables, null, null);
            }
            case "userthreads":
            case "userreplies": {
                if (of == null) {
                    return message(variables, "to_login", "请先登录");
                }
                Map<ForumThread, Map<String, Object>> byThread = new LinkedHashMap<>();
                for (int i = server.threads.size() - 1; i >= 0 && module.equals("userthreads"); i--) {
                    ForumThread thread = server.threads.get(i);
                    if (thread.author == of) {
                        Map<String, Object> item = threadJson(thread);
                        item.put("dateline", ForumServer.date(thread.dateline));
                        item.put("replies", server.threadPart.replies(thread));
                        list.add(item);
                    }
                }
                List<Post> posts = server.threadPart.posts;
                for (int i = posts.size() - 1; i >= 0 && module.equals("userreplies"); i--) {
                    Post reply = posts.get(i);
                    if (!reply.first && reply.author == of) {
                        Map<String, Object> item = byThread.get(reply.thread);
                        if (item == null) {
                            item = threadJson(reply.thread);
                            item.put("authorid", of.uid);
                            item.put("author", of.username);
                            item.put("messagelist", new ArrayList<Map<String, Object>>());
                            byThread.put(reply.thread, item);
                            list.add(item);
                        }
                        item.putIfAbsent("pid", reply.pid);
                        Map<String, Object> message = new LinkedHashMap<>();
                        message.put("message", reply.message);
                        message.put("time", ForumServer.date(reply.dateline));
                        ((List<Map<String, Object>>) item.get("messagelist")).add(message);
                    }
                }
                variables.put("data", page(list, page, PER_PAGE));
                variables.put("perpage", PER_PAGE);
                return message(variables, null, null);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> threadJson(ForumThread thread) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("tid", thread.tid);
        item.put("subject", thread.subject);
        item.put("author", thread.author.username);
        item.put("authorid", thread.author.uid);
        for (Forum forum : server.forums) {
            if (forum.fid == thread.fid) {
                item.put("forumname", forum.name);
            }
        }
        return item;
    }

    private static Map<String, Object> userJson(User user) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("uid", user.uid);
        item.put("username", user.username);
        return item;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, int page, int perPage) {
        return new ArrayList<>(list.subList(Math.min(list.size(), (page - 1) * perPage), Math.min(list.size(), page * perPage)));
    }
}
