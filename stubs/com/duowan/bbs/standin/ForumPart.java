package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.forumJson;
import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.Forum;
import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the forum stand-in (see ForumServer): followed forums with the user's prestige and daily
 * sign, a forum and its threads (filters, order, sub forums, hot list), its videos and news,
 * recommended forums, and the forums users keep as favourites.
 */
public class ForumPart implements ForumServer.Part {

    static final int THREADS_PER_PAGE = 20;
    static final int RECOMMEND_BATCH = 8;
    /** prestige a daily sign adds */
    static final int SIGN_PVALUE = 5;
    /** level -> the prestige that ends it, levels 1 to 15 */
    static final Map<Integer, Integer> LEVELS = new LinkedHashMap<>();

    static {
        for (int level = 1; level <= 15; level++) {
            LEVELS.put(level, level * (level + 1) * 5);
        }
    }

    /** What a forum holds beyond the shared model; tests fill it. */
    public static class ForumInfo {
        /** for a sub forum: the name of its group in the parent's sub forum list */
        public String category;
        public String description;
        public boolean subForumOnly;
        public int mainboard;
        /** type id -> name */
        public final Map<Integer, String> threadTypes = new LinkedHashMap<>();
        /** each new thread must have a type */
        public boolean typeRequired;
        /** title and address of each video, and of each news article */
        public final List<String[]> videos = new ArrayList<>();
        public final List<String[]> news = new ArrayList<>();
    }

    /** What a thread holds beyond the shared model; tests fill it. */
    public static class ThreadInfo {
        public int typeid;
        public boolean digest;
        public boolean recommend;
        /** time of the last reply, in seconds; 0: the thread's own time */
        public long lastpost;
    }

    private final ForumServer server;
    private final Map<Integer, ForumInfo> forumInfo = new HashMap<>();
    private final Map<Integer, ThreadInfo> threadInfo = new HashMap<>();
    /** uid -> fid -> prestige */
    private final Map<Integer, Map<Integer, Integer>> prestige = new HashMap<>();
    /** uid -> fid -> the day of the last sign */
    private final Map<Integer, Map<Integer, LocalDate>> signs = new HashMap<>();
    /** uid -> how many forums earlier recommended batches went past */
    private final Map<Integer, Integer> recommended = new HashMap<>();
    /** uid -> the fids the user keeps as favourites */
    private final Map<Integer, Set<Integer>> favourites = new HashMap<>();

    ForumPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
        forumInfo.clear();
        threadInfo.clear();
        prestige.clear();
        signs.clear();
        recommended.clear();
        favourites.clear();
    }

    public ForumInfo info(Forum forum) {
        return info(forum.fid);
    }

    ForumInfo info(int fid) {
        synchronized (server) {
            return forumInfo.computeIfAbsent(fid, key -> new ForumInfo());
        }
    }

    public ThreadInfo info(ForumThread thread) {
        synchronized (server) {
            return threadInfo.computeIfAbsent(thread.tid, tid -> new ThreadInfo());
        }
    }

    /** A sub forum of the parent, listed under the category. */
    public Forum addSubForum(Forum parent, String category, String name) {
        synchronized (server) {
            Forum sub = new Forum("sub", server.forums.size() + 1, parent.fid, name);
            server.forums.add(sub);
            info(sub).category = category;
            return sub;
        }
    }

    public void setPrestige(User user, Forum forum, int pvalue) {
        synchronized (server) {
            prestige.computeIfAbsent(user.uid, uid -> new HashMap<>()).put(forum.fid, pvalue);
        }
    }

    private int pvalue(User user, int fid) {
        return user == null ? 0 : prestige.getOrDefault(user.uid, Collections.emptyMap()).getOrDefault(fid, 0);
    }

    private static int level(int pvalue) {
        for (Map.Entry<Integer, Integer> level : LEVELS.entrySet()) {
            if (pvalue <= level.getValue()) {
                return level.getKey();
            }
        }
        return LEVELS.size();
    }

    private boolean signedToday(User user, int fid) {
        return user != null && LocalDate.now().equals(signs.getOrDefault(user.uid, Collections.emptyMap()).get(fid));
    }

    private boolean follows(User user, int fid) {
        return user != null && server.follows.getOrDefault(user.uid, Collections.emptySet()).contains(fid);
    }

    private Forum forum(int fid) {
        for (Forum forum : server.forums) {
            if (forum.fid == fid && !forum.type.equals("group")) {
                return forum;
            }
        }
        return null;
    }

    private static int[] fids(Map<String, String> params) {
        String[] list = params.getOrDefault("fids", "").split(",");
        int[] fids = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            fids[i] = list[i].isEmpty() ? 0 : Integer.parseInt(list[i]);
        }
        return fids;
    }

    private static int intParam(Map<String, String> params, String name) {
        return Integer.parseInt(params.getOrDefault(name, "0"));
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        switch (module) {
            case "forumattention": {
                int uid = intParam(params, "uid");
                User owner = uid == 0 ? user : server.users.get(uid);
                if (owner == null) {
                    return uid == 0 ? message(variables(null), "to_login", "请先登录")
                            : message(variables(user), "user_nonexistence", "用户不存在");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (int fid : server.follows.getOrDefault(owner.uid, Collections.emptySet())) {
                    Forum forum = forum(fid);
                    Map<String, Object> item = forumJson(forum);
                    item.put("forum_name", forum.name);
                    int pvalue = pvalue(owner, fid);
                    item.put("pvalue", pvalue);
                    item.put("plevel", level(pvalue));
                    item.put("pname", "Lv" + level(pvalue));
                    item.put("sign_status", signedToday(owner, fid) ? 1 : 0);
                    list.add(item);
                }
                Map<String, Object> variables = variables(user);
                variables.put("forumlist", list);
                variables.put("plevel_setting", LEVELS);
                return message(variables, null, null);
            }
            case "forumdisplay":
                return forumDisplay(params, user);
            case "forumvideos":
            case "forumnews": {
                Forum forum = forum(intParam(params, "fid"));
                if (forum == null) {
                    return message(variables(user), "forum_nonexistence", "版块不存在");
                }
                boolean videos = module.equals("forumvideos");
                List<Map<String, Object>> list = new ArrayList<>();
                for (String[] entry : videos ? info(forum).videos : info(forum).news) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("title", entry[0]);
                    item.put(videos ? "url" : "link", entry[1]);
                    list.add(item);
                }
                Map<String, Object> variables = variables(user);
                variables.put("list", list);
                return message(variables, null, null);
            }
            case "addattention":
            case "delattention": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                boolean add = module.equals("addattention");
                Map<Integer, Boolean> list = new LinkedHashMap<>();
                for (int fid : fids(params)) {
                    Forum forum = forum(fid);
                    if (forum == null) {
                        return message(variables(user), "forum_nonexistence", "版块不存在");
                    }
                    if (add) {
                        server.follow(user, forum);
                    } else {
                        server.follows.getOrDefault(user.uid, Collections.<Integer>emptySet()).remove(fid);
                    }
                    list.put(fid, add);
                }
                Map<String, Object> variables = variables(user);
                variables.put("list", list);
                if (add) {
                    variables.put("prestige", prestige(user, fids(params)[0]));
                }
                return message(variables, module + "_succeed", add ? "关注成功" : "已取消关注");
            }
            case "favforum": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                } else if (forum(intParam(params, "fid")) == null) {
                    return message(variables(user), "forum_nonexistence", "版块不存在");
                }
                favourites.computeIfAbsent(user.uid, uid -> new HashSet<>()).add(intParam(params, "fid"));
                return message(variables(user), "favorite_do_success", "收藏成功");
            }
            case "forumsign": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                int fid = intParam(params, "fid");
                if (forum(fid) == null) {
                    return message(variables(user), "forum_nonexistence", "版块不存在");
                }
                if (signedToday(user, fid)) {
                    return message(variables(user), "sign_already", "今天已经签到过了");
                }
                signs.computeIfAbsent(user.uid, uid -> new HashMap<>()).put(fid, LocalDate.now());
                int oldLevel = level(pvalue(user, fid));
                int newPvalue = pvalue(user, fid) + SIGN_PVALUE;
                prestige.computeIfAbsent(user.uid, uid -> new HashMap<>()).put(fid, newPvalue);
                Map<String, Object> signdata = new LinkedHashMap<>();
                signdata.put("gameid", fid);
                signdata.put("add_all_pvalue", SIGN_PVALUE);
                signdata.put("upgrade", level(newPvalue) != oldLevel ? 1 : 0);
                signdata.put("newpname", "Lv" + level(newPvalue));
                signdata.put("newplevel", level(newPvalue));
                Map<String, Object> variables = variables(user);
                variables.put("signdata", signdata);
                return message(variables, "sign_succeed", "签到成功");
            }
            case "recommendforum": {
                List<Forum> candidates = new ArrayList<>();
                for (Forum forum : server.forums) {
                    if (forum.type.equals("forum") && !follows(user, forum.fid)) {
                        candidates.add(forum);
                    }
                }
                int uid = user == null ? 0 : user.uid;
                int start = recommended.getOrDefault(uid, 0);
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < Math.min(RECOMMEND_BATCH, candidates.size()); i++) {
                    Forum forum = candidates.get((start + i) % candidates.size());
                    Map<String, Object> item = forumJson(forum);
                    item.put("forum_name", forum.name);
                    list.add(item);
                }
                recommended.put(uid, start + list.size());
                Map<String, Object> variables = variables(user);
                variables.put("list", list);
                return message(variables, null, null);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> prestige(User user, int fid) {
        int pvalue = pvalue(user, fid);
        Map<String, Object> prestige = new LinkedHashMap<>();
        prestige.put("open_pname", true);
        prestige.put("open_sign", true);
        prestige.put("attention_status", follows(user, fid));
        prestige.put("sign_status", signedToday(user, fid));
        prestige.put("pvalue", pvalue);
        prestige.put("plevel", level(pvalue));
        prestige.put("pname", "Lv" + level(pvalue));
        prestige.put("plevel_setting", LEVELS);
        return prestige;
    }

    private Map<String, Object> forumDisplay(Map<String, String> params, User user) {
        int fid = intParam(params, "fid");
        int page = Math.max(1, intParam(params, "page"));
        int typeid = intParam(params, "typeid");
        boolean bySubject = "dateline".equals(params.get("orderby"));
        Forum forum = forum(fid);
        if (forum == null) {
            return message(variables(user), "forum_nonexistence", "版块不存在");
        }
        ForumInfo info = info(forum);
        List<ForumThread> all = new ArrayList<>();
        List<ForumThread> shown = new ArrayList<>();
        int posts = 0;
        for (ForumThread thread : server.threads) {
            if (thread.fid == fid) {
                ThreadInfo extra = info(thread);
                all.add(thread);
                posts += 1 + server.threadPart.replies(thread);
                if ((typeid == 0 || extra.typeid == typeid) && (!params.containsKey("digest") || extra.digest)
                        && (!params.containsKey("recommend") || extra.recommend)) {
                    shown.add(thread);
                }
            }
        }
        Comparator<ForumThread> order = Comparator.comparingLong(
                thread -> bySubject ? thread.dateline : Math.max(thread.dateline, info(thread).lastpost));
        shown.sort(order.thenComparingInt(thread -> thread.tid).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (ForumThread thread : shown.subList(Math.min(shown.size(), (page - 1) * THREADS_PER_PAGE),
                Math.min(shown.size(), page * THREADS_PER_PAGE))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tid", thread.tid);
            item.put("subject", thread.subject);
            item.put("author", thread.author.username);
            item.put("authorid", thread.author.uid);
            item.put("dateline", ForumServer.date(thread.dateline));
            item.put("replies", server.threadPart.replies(thread));
            item.put("views", 0);
            list.add(item);
        }
        Map<String, Object> forumJson = forumJson(forum);
        forumJson.put("fup", forum.fup);
        forumJson.put("gamename", forum.name);
        forumJson.put("description", info.description);
        forumJson.put("posts", String.valueOf(posts));
        int followers = 0;
        for (Set<Integer> fids : server.follows.values()) {
            followers += fids.contains(fid) ? 1 : 0;
        }
        forumJson.put("attentioncount", followers);
        forumJson.put("subforumonly", info.subForumOnly);
        forumJson.put("mainboard", info.mainboard);
        forumJson.put("videos", info.videos.isEmpty() ? 0 : 1);
        forumJson.put("news", info.news.isEmpty() ? 0 : 1);
        Map<String, List<Map<String, Object>>> categories = new LinkedHashMap<>();
        for (Forum sub : server.forums) {
            if (sub.type.equals("sub") && sub.fup == fid) {
                categories.computeIfAbsent(info(sub).category, c -> new ArrayList<>()).add(forumJson(sub));
            }
        }
        List<Map<String, Object>> sublist = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> category : categories.entrySet()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("category", category.getKey());
            item.put("data", category.getValue());
            sublist.add(item);
        }
        Map<String, Object> variables = variables(user);
        variables.put("forum", forumJson);
        variables.put("sublist", sublist);
        if (!info.threadTypes.isEmpty()) {
            Map<String, Object> types = new LinkedHashMap<>();
            types.put("types", info.threadTypes);
            types.put("required", info.typeRequired);
            variables.put("threadtypes", types);
        }
        variables.put("prestige", prestige(user, fid));
        variables.put("favorite_status", user != null && favourites.getOrDefault(user.uid, Collections.emptySet()).contains(fid));
        variables.put("forum_threadlist", list);
        if (page == 1) {
            // the day's threads with the most replies
            List<ForumThread> hot = new ArrayList<>();
            for (ForumThread thread : all) {
                if (server.threadPart.replies(thread) > 0 && thread.dateline > System.currentTimeMillis() / 1000 - 86400) {
                    hot.add(thread);
                }
            }
            hot.sort(Comparator.comparingInt((ForumThread thread) -> server.threadPart.replies(thread)).reversed());
            List<Map<String, Object>> data = new ArrayList<>();
            for (ForumThread thread : hot.subList(0, Math.min(10, hot.size()))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("tid", thread.tid);
                item.put("subject", thread.subject);
                data.add(item);
            }
            variables.put("forumtophotthread", Collections.singletonMap("data", data));
        }
        return message(variables, null, null);
    }
}
