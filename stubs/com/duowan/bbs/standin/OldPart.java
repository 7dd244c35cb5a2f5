package com.duowan.bbs.standin;

import static com.duowan.bbs.standin.ForumServer.message;
import static com.duowan.bbs.standin.ForumServer.variables;

import com.duowan.bbs.standin.ForumServer.User;

import java.util.Map;
import java.util.UUID;

/** Part of the forum stand-in (see ForumServer): what only the older screens ask, a web-token login. */
public class OldPart implements ForumServer.Part {

    private final ForumServer server;

    OldPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        if (!module.equals("tokenlogin")) {
            return null;
        }
        // The web token is a session the forum gave out (its auth); it signs its user in anew.
        Integer uid = server.sessions.get(params.getOrDefault("token", ""));
        if (uid == null) {
            return message(variables(null), "token_login_failed", "登录凭证无效");
        }
        String auth = UUID.randomUUID().toString().replace("-", "");
        server.sessions.put(auth, uid);
        Map<String, Object> variables = variables(server.users.get(uid));
        variables.put("auth", auth);
        variables.put("saltkey", UUID.randomUUID().toString().substring(0, 8));
        return message(variables, "login_succeed", "登录成功");
    }
}
