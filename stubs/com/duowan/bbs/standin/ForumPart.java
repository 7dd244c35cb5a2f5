package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.forumJson;
import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.Forum;
import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Part of the forum stand-in (see ForumServer): followed forums, a forum and its threads. */
public class ForumPart implements ForumServer.Part {

    private final ForumServer server;

    ForumPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        switch (module) {
            case "forumattention": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Forum forum : server.forums) {
                    if (server.follows.getOrDefault(user.uid, Collections.<Integer>emptySet()).contains(forum.fid)) {
                        Map<String, Object> item = forumJson(forum);
                        item.put("forum_name", forum.name);
                        list.add(item);
                    }
                }
                Map<String, Object> variables = variables(user);
                variables.put("forumlist", list);
                return message(variables, null, null);
            }
            case "forumdisplay": {
                int fid = Integer.parseInt(params.getOrDefault("fid", "0"));
                int page = Integer.parseInt(params.getOrDefault("page", "1"));
                Forum forum = null;
                for (Forum f : server.forums) {
                    if (f.fid == fid && f.type.equals("forum")) {
                        forum = f;
                    }
                }
                if (forum == null) {
                    return message(variables(user), "forum_nonexistence", "版块不存在");
                }
                List<Map<String, Object>> list = new ArrayList<>();
                int count = 0;
                for (int i = server.threads.size() - 1; i >= 0; i--) {
                    ForumThread thread = server.threads.get(i);
                    if (thread.fid == fid && count++ >= (page - 1) * 20 && list.size() < 20) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("tid", thread.tid);
                        item.put("subject", thread.subject);
                        item.put("author", thread.author.username);
                        item.put("authorid", thread.author.uid);
                        item.put("dateline", String.valueOf(thread.dateline));
                        item.put("replies", 0);
                        item.put("views", 0);
                        list.add(item);
                    }
                }
                Map<String, Object> forumJson = forumJson(forum);
                forumJson.put("fup", forum.fup);
                forumJson.put("posts", String.valueOf(count));
                int followers = 0;
                for (Set<Integer> fids : server.follows.values()) {
                    followers += fids.contains(fid) ? 1 : 0;
                }
                forumJson.put("attentioncount", followers);
                Map<String, Object> prestige = new LinkedHashMap<>();
                prestige.put("attention_status", user != null
                        && server.follows.getOrDefault(user.uid, Collections.<Integer>emptySet()).contains(fid));
                Map<String, Object> variables = variables(user);
                variables.put("forum", forumJson);
                variables.put("prestige", prestige);
                variables.put("forum_threadlist", list);
                return message(variables, null, null);
            }
            default:
                return null;
        }
    }
}
