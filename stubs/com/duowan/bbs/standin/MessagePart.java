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

/** Part of the forum stand-in (see ForumServer): private messages, notices and their unread counts. */
public class MessagePart implements ForumServer.Part {

    private final ForumServer server;

    MessagePart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        switch (module) {
            case "checknotice": {
                if (user == null) {
                    return message(variables(null), "to_login", "请先登录");
                }
                int[] counts = server.unread.getOrDefault(user.uid, new int[2]);
                Map<String, Object> notice = new LinkedHashMap<>();
                notice.put("newpm", counts[0]);
                notice.put("newprompt", counts[1]);
                Map<String, Object> variables = variables(user);
                variables.put("notice", notice);
                return message(variables, null, null);
            }
            default:
                return null;
        }
    }
}
