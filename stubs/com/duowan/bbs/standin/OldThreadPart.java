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
 * threads, posts and replies, uploads, comments.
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
    /** tid -> its posts, the first post first */
    final Map<Integer, List<Post>> posts = new HashMap<>();
    /** uploaded pictures' sizes in bytes, by attachment id - 1 */
    final List<Integer> uploads = new ArrayList<>();
    private int lastPid;

    /** A post of a thread, with its comments (author, text), oldest first. */
    public static class Post {
        final int pid;
        final int tid;
        final User author;
        String message;
        final long dateline = System.currentTimeMillis() / 1000;
        final List<Object[]> comments = new ArrayList<>();

        Post(int pid, int tid, User author, String message) {
            this.pid = pid;
            this.tid = tid;
            this.author = author;
            this.message = message;
        }
    }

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
        uploads.clear();
        lastPid = 0;
    }

    /** A reply to the thread. */
    public synchronized Post reply(ForumThread thread, User author, String message) {
        Post post = new Post(++lastPid, thread.tid, author, message);
        posts.computeIfAbsent(thread.tid, k -> new ArrayList<>()).add(post);
        return post;
    }

    public synchronized List<Post> posts(ForumThread thread) {
        return posts.getOrDefault(thread.tid, new ArrayList<>());
    }

    private ForumThread thread(Map<String, String> params) {
        for (ForumThread thread : server.threads) {
            if (String.valueOf(thread.tid).equals(params.get("tid"))) {
                return thread;
            }
        }
        return null;
    }

    private static Map<String, Object> postJson(Post post, int number) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("pid", post.pid);
        item.put("tid", post.tid);
        item.put("first", number == 1 ? 1 : 0);
        item.put("authorid", post.author.uid);
        item.put("author", post.author.username);
        item.put("dbdateline", post.dateline);
        item.put("number", number + "#");
        item.put("message", post.message);
        return item;
    }

    public synchronized void describe(Forum forum, String description) {
        descriptions.put(forum.fid, description);
    }

    public synchronized void addType(Forum forum, int typeid, String name) {
        types.computeIfAbsent(forum.fid, k -> new LinkedHashMap<>()).put(String.valueOf(typeid), name);
    }

    /** A comment on the post. */
    public synchronized void comment(Post post, User author, String text) {
        post.comments.add(new Object[]{author, text});
    }

    /** A thread of the type, with its first post. */
    public ForumThread addThread(Forum forum, User author, String subject, int typeid, String message) {
        synchronized (server) {
            ForumThread thread = server.addThread(forum, author, subject);
            threadTypes.put(thread.tid, typeid);
            reply(thread, author, message);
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
                    // all of ForumPart's pages, filtered, then the page asked for
                    List<Map<String, Object>> all = new ArrayList<>();
                    Map<String, String> pageParams = new HashMap<>(params);
                    for (int page = 1; ; page++) {
                        pageParams.put("page", String.valueOf(page));
                        List<Map<String, Object>> list = (List<Map<String, Object>>) ((Map<String, Object>)
                                server.forumPart.answer(module, pageParams, user).get("Variables")).get("forum_threadlist");
                        if (list.isEmpty()) {
                            break;
                        }
                        all.addAll(list);
                    }
                    all.removeIf(t -> !typeid.equals(String.valueOf(threadTypes.get((Integer) t.get("tid")))));
                    int page = Integer.parseInt(params.getOrDefault("page", "1"));
                    variables.put("forum_threadlist", all.subList(Math.min(all.size(), (page - 1) * 20), Math.min(all.size(), page * 20)));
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
                String aids = params.getOrDefault("aids", "");
                ForumThread thread = addThread(forum, user, subject, Integer.parseInt(params.getOrDefault("typeid", "0")),
                        aids.isEmpty() ? text : text + "[attach]" + aids + "[/attach]");
                Map<String, Object> variables = variables(user);
                variables.put("tid", thread.tid);
                return message(variables, "post_newthread_succeed", "发表成功");
            }
            case "viewthread": {
                ForumThread thread = thread(params);
                if (thread == null) {
                    return message(variables(user), "thread_nonexistence", "主题不存在");
                }
                List<Post> list = new ArrayList<>(posts(thread));
                list.removeIf(post -> !params.getOrDefault("authorid", "0").matches("0|" + post.author.uid));
                List<Integer> numbers = new ArrayList<>();
                for (int i = 1; i <= list.size(); i++) {
                    numbers.add(i);
                }
                if ("1".equals(params.get("ordertype"))) {
                    java.util.Collections.reverse(list);
                    java.util.Collections.reverse(numbers);
                }
                int pages = Math.max(1, (list.size() + 9) / 10);
                int page = Math.min(pages, Math.max(1, Integer.parseInt(params.getOrDefault("page", "1"))));
                Map<String, Object> variables = variables(user);
                for (int i = 0; params.containsKey("pid") && i < list.size(); i++) {
                    if (String.valueOf(list.get(i).pid).equals(params.get("pid"))) {
                        page = i / 10 + 1;
                        variables.put("jump_quote_reply_current_page", page);
                    }
                }
                List<Map<String, Object>> postlist = new ArrayList<>();
                for (int i = (page - 1) * 10; i < Math.min(list.size(), page * 10); i++) {
                    postlist.add(postJson(list.get(i), numbers.get(i)));
                }
                Map<String, Object> threadJson = new LinkedHashMap<>();
                threadJson.put("tid", thread.tid);
                threadJson.put("forum_fid", thread.fid);
                threadJson.put("authorid", thread.author.uid);
                threadJson.put("author", thread.author.username);
                threadJson.put("subject", thread.subject);
                threadJson.put("replies", list.size() - 1);
                variables.put("fid", thread.fid);
                variables.put("totalpage", pages);
                variables.put("thread", threadJson);
                variables.put("postlist", postlist);
                return message(variables, null, null);
            }
            case "sendreply": {
                ForumThread thread = thread(params);
                String text = params.getOrDefault("message", "").trim();
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                if (thread == null || text.isEmpty()) {
                    return message(variables(user), "post_reply_failed", "内容不能为空");
                }
                String aids = params.get("aids");
                Post post = reply(thread, user, aids == null || aids.isEmpty() ? text : text + "[attach]" + aids + "[/attach]");
                Map<String, Object> variables = variables(user);
                variables.put("pid", post.pid);
                return message(variables, "post_reply_succeed", "回复成功");
            }
            case "editpost": {
                ForumThread thread = thread(params);
                for (Post post : thread == null ? new ArrayList<Post>() : posts(thread)) {
                    if (String.valueOf(post.pid).equals(params.get("pid")) && post.author == user) {
                        String aids = params.getOrDefault("aids", "");
                        post.message = params.get("message") + (aids.isEmpty() ? "" : "[attach]" + aids + "[/attach]");
                        if (post == posts(thread).get(0)) {
                            threadTypes.put(thread.tid, Integer.parseInt(params.getOrDefault("typeid", "0")));
                        }
                        return message(variables(user), "post_edit_succeed", "编辑成功");
                    }
                }
                return message(variables(user), "post_edit_failed", "不能编辑此帖");
            }
            case "postcomments":
            case "sendcomment": {
                Post post = null;
                ForumThread thread = thread(params);
                for (Post p : thread == null ? new ArrayList<Post>() : posts(thread)) {
                    post = String.valueOf(p.pid).equals(params.get("pid")) ? p : post;
                }
                if (post == null || user == null && module.equals("sendcomment")) {
                    return message(variables(user), post == null ? "post_nonexistence" : "to_login", post == null ? "帖子不存在" : "请先登录");
                }
                if (module.equals("sendcomment")) {
                    post.comments.add(new Object[]{user, params.getOrDefault("message", "")});
                    return message(variables(user), "comment_add_succeed", "点评成功");
                }
                int page = Integer.parseInt(params.getOrDefault("page", "1"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = post.comments.size() - 1 - (page - 1) * 10; i >= 0 && list.size() < 10; i--) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", i + 1);
                    item.put("authorid", ((User) post.comments.get(i)[0]).uid);
                    item.put("author", ((User) post.comments.get(i)[0]).username);
                    item.put("comment", post.comments.get(i)[1]);
                    list.add(item);
                }
                Map<String, Object> variables = variables(user);
                variables.put("list", list);
                variables.put("perpage", 10);
                return message(variables, null, null);
            }
            case "uploadimage": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                uploads.add(java.util.Base64.getDecoder().decode(params.getOrDefault("image", "")).length);
                Map<String, Object> variables = variables(user);
                variables.put("aid", String.valueOf(uploads.size()));
                return message(variables, "upload_succeed", "");
            }
            default:
                return null;
        }
    }
}
