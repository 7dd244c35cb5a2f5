package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.User;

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

    /** friends on a page of the friend list */
    static final int FRIENDS_PER_PAGE = 100;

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

    /** The two users become friends of each other. */
    public void addFriends(User user, User friend) {
        synchronized (server) {
            friends.computeIfAbsent(user.uid, uid -> new LinkedHashSet<>()).add(friend.uid);
            friends.computeIfAbsent(friend.uid, uid -> new LinkedHashSet<>()).add(user.uid);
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
                List<Integer> uids = new ArrayList<>(friends.getOrDefault(uid == 0 ? user.uid : uid,
                        Collections.<Integer>emptySet()));
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = (page - 1) * FRIENDS_PER_PAGE; i < Math.min(uids.size(), page * FRIENDS_PER_PAGE); i++) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("uid", uids.get(i));
                    item.put("username", server.users.get(uids.get(i)).username);
                    list.add(item);
                }
                Map<String, Object> variables = variables(user);
                variables.put("list", list);
                return message(variables, null, null);
            }
            default:
                return null;
        }
    }
}
