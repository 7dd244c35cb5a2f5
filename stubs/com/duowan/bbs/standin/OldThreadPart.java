package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.Forum;
import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the forum stand-in (see ForumServer) for the older screens' loaders: a forum's thread
 * types, description and favourites on top of ForumPart's "forumdisplay", joining a forum, new
 * threads with their posts.
 */
public class OldThreadPart implements ForumServer.Part {

    private final ForumServer server;
    /** fid -> type id -> name */
    private final Map<Integer, Map<String, String>> types = new HashMap<>();
    private final Map<Integer, String> descriptions = new HashMap<>();
    /** tid -> type id */
    private final Map<Integer, Integer> threadTypes = new HashMap<>();
    /** "uid:fid" of the forums users keep as favourites */
    private final Set<String> favourites = new HashSet<>();
    /** tid -> its posts' messages, the first post first */
    final Map<Integer, List<String[]>> posts = new HashMap<>();

    OldThreadPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
        types.clear();
        descriptions.clear();
        threadTypes.clear();
        favourites.clear();
        posts.clear();
    }

    public synchronized void describe(Forum forum, String description) {
        descriptions.put(forum.fid, description);
    }

    public synchronized void addType(Forum forum, int typeid, String name) {
        types.computeIfAbsent(forum.fid, k -> new LinkedHashMap<>()).put(String.valueOf(typeid), name);
    }

    /** A thread of the type, with its first post. */
    public ForumThread addThread(Forum forum, User author, String subject, int typeid, String message) {
        synchronized (server) {
            ForumThread thread = server.addThread(forum, author, subject);
            threadTypes.put(thread.tid, typeid);
            posts.computeIfAbsent(thread.tid, k -> new ArrayList<>()).add(new String[]{String.valueOf(author.uid), message});
            return thread;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        int fid = Integer.parseInt(params.getOrDefault("fid", "0"));
        switch (module) {
            case "forumdisplay": {
                Map<String, Object> answer = server.forumPart.answer(module, params, user);
                Map<String, Object> variables = (Map<String, Object>) answer.get("Variables");
                if (!variables.containsKey("forum")) {
                    return answer;
                }
                ((Map<String, Object>) variables.get("forum")).put("description", descriptions.get(fid));
                Map<String, Object> threadtypes = new LinkedHashMap<>();
                threadtypes.put("types", types.getOrDefault(fid, new LinkedHashMap<>()));
                variables.put("threadtypes", threadtypes);
                String typeid = params.getOrDefault("typeid", "0");
                if (!typeid.equals("0")) {
                    ((List<Map<String, Object>>) variables.get("forum_threadlist")).removeIf(
                            t -> !typeid.equals(String.valueOf(threadTypes.get((Integer) t.get("tid")))));
                }
                Map<String, Object> prestige = (Map<String, Object>) variables.get("prestige");
                int own = 0;
                for (ForumThread thread : server.threads) {
                    own += user != null && thread.fid == fid && thread.author == user ? 1 : 0;
                }
                prestige.put("open_pname", true);
                prestige.put("pvalue", own * 5);
                prestige.put("plevel", own * 5 / 10 + 1);
                prestige.put("pname", own * 5 >= 10 ? "熟手" : "新手");
                Map<Integer, Integer> levels = new LinkedHashMap<>();
                for (int level = 0; level <= own * 5 / 10 + 1; level++) {
                    levels.put(level, level * 10);
                }
                prestige.put("plevel_setting", levels);
                variables.put("favorite_status", user != null && favourites.contains(user.uid + ":" + fid));
                return answer;
            }
            case "addattention":
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                for (String id : params.getOrDefault("fids", "").split(",")) {
                    for (Forum forum : server.forums) {
                        if (String.valueOf(forum.fid).equals(id)) {
                            server.follow(user, forum);
                        }
                    }
                }
                return message(variables(user), "attention_succeed", "关注成功");
            case "favforum":
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                favourites.add(user.uid + ":" + fid);
                return message(variables(user), "favorite_do_success", "收藏成功");
            case "newthread": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                String subject = params.getOrDefault("subject", "").trim();
                String text = params.getOrDefault("message", "").trim();
                Forum forum = null;
                for (Forum f : server.forums) {
                    forum = f.fid == fid && f.type.equals("forum") ? f : forum;
                }
                if (forum == null || subject.isEmpty() || text.isEmpty()) {
                    return message(variables(user), "post_newthread_failed", "标题和内容不能为空");
                }
                ForumThread thread = addThread(forum, user, subject, Integer.parseInt(params.getOrDefault("typeid", "0")), text);
                Map<String, Object> variables = variables(user);
                variables.put("tid", thread.tid);
                return message(variables, "post_newthread_succeed", "发表成功");
            }
            default:
                return null;
        }
    }
}
