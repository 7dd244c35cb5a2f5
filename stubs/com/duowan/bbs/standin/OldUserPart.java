package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.Forum;
import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the forum stand-in (see ForumServer): what the older personal screens ask of a user, from
 * the server's state: a profile (by uid or name), nickname and avatar changes, the favourite
 * threads, replies, threads and friends of a user, page by page, and following, blocking and
 * shielding another user.
 */
public class OldUserPart implements ForumServer.Part {

    /** A reply (post) of a user in a thread. */
    static class Reply {
        int pid;
        ForumThread thread;
        User author;
        String message;
    }

    static final int PER_PAGE = 10;

    private final ForumServer server;
    private final Map<Integer, List<Integer>> favourites = new HashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private final Map<Integer, String> nicknames = new HashMap<>();
    /** uid -> the size of the avatar picture uploaded */
    private final Map<Integer, Integer> avatars = new HashMap<>();
    /** "subscribe", "block" and "shield": uid -> the uids the user follows, blocks or shields */
    private final Map<String, Map<Integer, Set<Integer>>> marks = new HashMap<>();

    OldUserPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
        favourites.clear();
        replies.clear();
        nicknames.clear();
        avatars.clear();
        marks.clear();
    }

    public synchronized void favour(User user, ForumThread thread) {
        favourites.computeIfAbsent(user.uid, uid -> new ArrayList<>()).add(thread.tid);
    }

    public synchronized void reply(User user, ForumThread thread, String message) {
        Reply reply = new Reply();
        reply.pid = replies.size() + 1;
        reply.thread = thread;
        reply.author = user;
        reply.message = message;
        replies.add(reply);
    }

    /** The two users are friends, both ways. */
    public synchronized void befriend(User user, User other) {
        server.messagePart.friends.add(user.uid + ":" + other.uid);
        server.messagePart.friends.add(other.uid + ":" + user.uid);
    }

    public synchronized String nickname(User user) {
        return nicknames.get(user.uid);
    }

    /** The size of the user's uploaded avatar, 0 for none. */
    public synchronized int avatarSize(User user) {
        return avatars.getOrDefault(user.uid, 0);
    }

    /** Whether user marked other ("subscribe", "block", "shield"). */
    public synchronized boolean marked(String mark, User user, User other) {
        return set(mark, user).contains(other.uid);
    }

    private Set<Integer> set(String mark, User user) {
        return marks.computeIfAbsent(mark, m -> new HashMap<>()).computeIfAbsent(user.uid, uid -> new LinkedHashSet<>());
    }

    private List<User> friendsOf(User user) {
        List<User> list = new ArrayList<>();
        for (User other : server.users.values()) {
            if (server.messagePart.friends.contains(user.uid + ":" + other.uid)) {
                list.add(other);
            }
        }
        return list;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> params) {
        int start = Math.min(Math.max(Integer.parseInt(params.getOrDefault("page", "1")) - 1, 0) * PER_PAGE, list.size());
        return list.subList(start, Math.min(start + PER_PAGE, list.size()));
    }

    private String forumName(int fid) {
        for (Forum forum : server.forums) {
            if (forum.fid == fid) {
                return forum.name;
            }
        }
        return "";
    }

    private Map<String, Object> threadJson(ForumThread thread) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("tid", thread.tid);
        item.put("subject", thread.subject);
        item.put("forumname", forumName(thread.fid));
        item.put("author", thread.author.username);
        item.put("authorid", thread.author.uid);
        item.put("dateline", String.valueOf(thread.dateline));
        return item;
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        if (!module.matches("profile|updateuserinfo|usercollections|friend|userthreads|userreplies|subscribeuser|blockuser|shielduser")) {
            return null;
        }
        User of = params.containsKey("username") ? server.findUser(params.get("username"))
                : server.users.get(Integer.parseInt(params.getOrDefault("uid", "0")));
        if (module.matches("updateuserinfo|subscribeuser|blockuser|shielduser") && user == null) {
            return message(variables(null), "to_login", "请先登录");
        }
        Map<String, Object> variables = variables(user);
        if (module.equals("updateuserinfo")) {
            String nickname = params.getOrDefault("nickname", "").trim();
            if (!nickname.isEmpty()) {
                nicknames.put(user.uid, nickname);
            }
            String avatar = params.getOrDefault("avatar", "");
            if (!avatar.isEmpty()) {
                avatars.put(user.uid, java.util.Base64.getDecoder().decode(avatar).length);
            }
            return message(variables, "update_userinfo_succeed", "资料已更新");
        }
        if (of == null) {
            return message(variables, "user_nonexistence", "用户不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        switch (module) {
            case "profile": {
                Map<String, Object> space = new LinkedHashMap<>();
                space.put("uid", of.uid);
                space.put("username", of.username);
                space.put("nickname", nicknames.get(of.uid));
                space.put("grouptitle", "会员");
                space.put("gender", of.gender);
                int threads = 0;
                for (ForumThread thread : server.threads) {
                    threads += thread.author == of ? 1 : 0;
                }
                int posts = 0;
                for (Reply reply : replies) {
                    posts += reply.author == of ? 1 : 0;
                }
                int follower = 0;
                for (Set<Integer> set : marks.getOrDefault("subscribe", Collections.emptyMap()).values()) {
                    follower += set.contains(of.uid) ? 1 : 0;
                }
                space.put("threads", threads);
                space.put("posts", posts);
                space.put("extcredits1", threads * 2 + posts);
                space.put("friends", friendsOf(of).size());
                space.put("follower", follower);
                space.put("favour_thread_num", favourites.getOrDefault(of.uid, Collections.emptyList()).size());
                space.put("attention_forums_num", server.follows.getOrDefault(of.uid, Collections.emptySet()).size());
                space.put("is_subscribe", user != null && marked("subscribe", user, of) ? 1 : 0);
                space.put("is_friend", user != null && server.messagePart.friends.contains(user.uid + ":" + of.uid) ? 1 : 0);
                space.put("is_blocked", user != null && marked("block", user, of) ? 1 : 0);
                space.put("is_shielded", user != null && marked("shield", user, of) ? 1 : 0);
                variables.put("space", space);
                return message(variables, null, null);
            }
            case "usercollections":
                // the latest favourite first, each by its title
                for (int tid : favourites.getOrDefault(of.uid, Collections.emptyList())) {
                    Map<String, Object> item = threadJson(server.threads.get(tid - 1));
                    item.put("title", item.remove("subject"));
                    list.add(0, item);
                }
                variables.put("list", page(list, params));
                variables.put("perpage", PER_PAGE);
                return message(variables, null, null);
            case "friend":
                for (User friend : friendsOf(of)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("uid", friend.uid);
                    item.put("username", friend.username);
                    list.add(item);
                }
                variables.put("list", page(list, params));
                return message(variables, null, null);
            case "userthreads":
                for (int i = server.threads.size() - 1; i >= 0; i--) {
                    if (server.threads.get(i).author == of) {
                        list.add(threadJson(server.threads.get(i)));
                    }
                }
                variables.put("data", page(list, params));
                variables.put("perpage", PER_PAGE);
                return message(variables, null, null);
            case "userreplies":
                for (int i = replies.size() - 1; i >= 0; i--) {
                    Reply reply = replies.get(i);
                    if (reply.author == of) {
                        Map<String, Object> item = threadJson(reply.thread);
                        item.put("pid", reply.pid);
                        Map<String, Object> post = new LinkedHashMap<>();
                        post.put("message", reply.message);
                        item.put("messagelist", Collections.singletonList(post));
                        list.add(item);
                    }
                }
                variables.put("data", page(list, params));
                variables.put("perpage", PER_PAGE);
                return message(variables, null, null);
            default: {
                // subscribeuser, blockuser, shielduser: "on" marks the user, anything else unmarks
                String mark = module.replace("user", "");
                if (of == user) {
                    return message(variables, "user_self", "不能对自己操作");
                }
                boolean on = "on".equals(params.getOrDefault(mark, "on"));
                if (on) {
                    set(mark, user).add(of.uid);
                } else {
                    set(mark, user).remove(of.uid);
                }
                return message(variables, module + "_succeed", (on ? "已" : "已取消") + (mark.equals("subscribe") ? "关注" : mark.equals("block") ? "拉黑" : "屏蔽") + of.username);
            }
        }
    }
}
