/*
 * Answers the forum's writing requests from in-memory state shared with ForumServer: the paged
 * friend list, new threads, reading a post for editing, editing it, and removing its pictures; any
 * other module gets null. A friendship is stored in both directions, and each side keeps its
 * friends in the order they were added; reset clears only the friendships. New threads, post
 * reads, edits and picture removals first go through refusal, which checks in this order: a guest,
 * a post that isn't there, someone else's post, then an empty subject or message, then a missing
 * type where the forum requires one. The picture ids a request sends are split on commas, and only
 * ids already uploaded to ThreadPart's pictures are kept. An edit adds new pictures without
 * dropping the old ones, and deleteattach removes the ones named.
 */
package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.Forum;
import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;
import com.duowan.bbs.standin.ThreadPart.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Part of the forum stand-in (see ForumServer): new threads, editing a post and its attachments, the friend list. */
public class WritingPart implements ForumServer.Part {

    /** friends on a page of the friend list when the request sends no perpage */
    static final int FRIENDS_PER_PAGE = 10;

    private final ForumServer server;
    /** uid -> the uids of the user's friends, in the order they became friends */
    private final Map<Integer, Set<Integer>> friends = new HashMap<>();
    WritingPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
        friends.clear();
    }

    /** Gives the forum thread types, as id, name, id, name...; required: each new thread must have one. */
    public void setThreadTypes(Forum forum, boolean required, String... idsAndNames) {
        ForumPart.ForumInfo info = server.forumPart.info(forum);
        for (int i = 0; i < idsAndNames.length; i += 2) {
            info.threadTypes.put(Integer.parseInt(idsAndNames[i]), idsAndNames[i + 1]);
        }
        info.typeRequired = required;
    }

    /** The thread's type id, 0 for none. */
    public int typeid(int tid) {
        synchronized (server) {
            return server.forumPart.info(server.threads.get(tid - 1)).typeid;
        }
    }

    /** The two users become friends of each other. */
    public void addFriends(User user, User friend) {
        synchronized (server) {
            friends.computeIfAbsent(user.uid, uid -> new LinkedHashSet<>()).add(friend.uid);
            friends.computeIfAbsent(friend.uid, uid -> new LinkedHashSet<>()).add(user.uid);
        }
    }

    /** The uids of the user's friends, in the order they became friends. */
    Set<Integer> friendsOf(User user) {
        synchronized (server) {
            return friends.getOrDefault(user.uid, Collections.<Integer>emptySet());
        }
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        switch (module) {
            case "friend": {
                int uid = Integer.parseInt(params.getOrDefault("uid", "0"));
                if (uid == 0 && user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
                int perPage = Integer.parseInt(params.getOrDefault("perpage", String.valueOf(FRIENDS_PER_PAGE)));
                List<Integer> uids = new ArrayList<>(friends.getOrDefault(uid == 0 ? user.uid : uid,
                        Collections.<Integer>emptySet()));
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = (page - 1) * perPage; i < Math.min(uids.size(), page * perPage); i++) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("uid", uids.get(i));
                    item.put("username", server.users.get(uids.get(i)).username);
                    list.add(item);
                }
                Map<String, Object> variables = variables(user);
                variables.put("list", list);
                return message(variables, null, null);
            }
            case "newthread": {
                int fid = Integer.parseInt(params.getOrDefault("fid", "0"));
                Forum forum = null;
                for (Forum f : server.forums) {
                    forum = f.fid == fid && !f.type.equals("group") ? f : forum;
                }
                Map<String, Object> refused = forum == null ? message(variables(user), "forum_nonexistence", "版块不存在")
                        : refusal(user, false, null, true, params);
                if (refused != null) {
                    return refused;
                }
                ForumThread thread = server.addThread(forum, user, params.get("subject").trim());
                server.forumPart.info(thread).typeid = Integer.parseInt(params.getOrDefault("typeid", "0"));
                server.threadPart.addPost(thread, user, params.get("message"), aids(params));
                Map<String, Object> variables = variables(user);
                variables.put("tid", thread.tid);
                return message(variables, "post_newthread_succeed", "发帖成功");
            }
            case "getpost": {
                Post post = post(params);
                Map<String, Object> refused = refusal(user, post == null, post, false, null);
                if (refused != null) {
                    return refused;
                }
                List<Map<String, Object>> imagelist = new ArrayList<>();
                for (int aid : post.aids) {
                    Map<String, Object> image = new LinkedHashMap<>();
                    image.put("aid", String.valueOf(aid));
                    image.put("url", ThreadPart.ATTACHMENT_PATH.substring(1));
                    image.put("attachment", aid + ".png");
                    imagelist.add(image);
                }
                Map<String, Object> variables = variables(user);
                variables.put("first", post.first ? 1 : 0);
                variables.put("subject", post.first ? post.thread.subject : "");
                variables.put("message", post.message);
                variables.put("typeid", server.forumPart.info(post.thread).typeid);
                variables.put("imagelist", imagelist);
                ForumPart.ForumInfo info = server.forumPart.info(post.thread.fid);
                if (!info.threadTypes.isEmpty()) {
                    Map<String, Object> types = new LinkedHashMap<>();
                    types.put("required", info.typeRequired);
                    types.put("types", info.threadTypes);
                    variables.put("threadtypes", types);
                }
                return message(variables, null, null);
            }
            case "editpost": {
                Post post = post(params);
                Map<String, Object> refused = refusal(user, post == null, post, post != null && post.first, params);
                if (refused != null) {
                    return refused;
                }
                post.message = params.get("message");
                // the pictures it had stay until deleteattach takes them off
                for (int aid : aids(params)) {
                    if (!post.aids.contains(aid)) {
                        post.aids.add(aid);
                    }
                }
                if (post.first) {
                    post.thread.subject = params.get("subject").trim();
                    server.forumPart.info(post.thread).typeid = Integer.parseInt(params.getOrDefault("typeid", "0"));
                }
                return message(variables(user), "post_edit_succeed", "编辑成功");
            }
            case "deleteattach": {
                Post post = post(params);
                Map<String, Object> refused = refusal(user, post == null, post, false, null);
                if (refused != null) {
                    return refused;
                }
                post.aids.removeAll(aids(params));
                return message(variables(user), "delete_attach_succeed", "");
            }
            default:
                return null;
        }
    }

    /** The post tid/pid, or null. */
    private Post post(Map<String, String> params) {
        for (Post post : server.threadPart.posts) {
            if (String.valueOf(post.pid).equals(params.get("pid")) && String.valueOf(post.thread.tid).equals(params.get("tid"))) {
                return post;
            }
        }
        return null;
    }

    /** The uploaded pictures among the aids sent ("1,2,3"). */
    private List<Integer> aids(Map<String, String> params) {
        List<Integer> aids = new ArrayList<>();
        for (String aid : params.getOrDefault("aids", "").split(",")) {
            if (!aid.isEmpty() && server.threadPart.pictures.containsKey(Integer.valueOf(aid))) {
                aids.add(Integer.valueOf(aid));
            }
        }
        return aids;
    }

    /**
     * Why the user may not write here, or null: a guest, nothing there (missing), someone else's
     * post, and for what is sent (written not null) an empty subject (when withSubject) or message,
     * or no type where the forum requires one.
     */
    private Map<String, Object> refusal(User user, boolean missing, Post post, boolean withSubject,
                                        Map<String, String> written) {
        if (user == null) {
            return message(variables(null), "to_login", "请先登录");
        } else if (missing) {
            return message(variables(user), "post_nonexistence", "帖子不存在");
        } else if (post != null && post.author.uid != user.uid) {
            return message(variables(user), "post_edit_nopermission", "您没有权限编辑");
        } else if (written == null) {
            return null;
        } else if ((withSubject && written.getOrDefault("subject", "").trim().isEmpty())
                || written.getOrDefault("message", "").trim().isEmpty()) {
            return message(variables(user), "post_sm_isnull", "标题和内容不能为空");
        }
        int fid = post != null ? post.thread.fid : Integer.parseInt(written.get("fid"));
        ForumPart.ForumInfo info = server.forumPart.info(fid);
        int typeid = Integer.parseInt(written.getOrDefault("typeid", "0"));
        if (withSubject && info.typeRequired && !info.threadTypes.containsKey(typeid)) {
            return message(variables(user), "post_type_isnull", "请选择主题分类");
        }
        return null;
    }
}
