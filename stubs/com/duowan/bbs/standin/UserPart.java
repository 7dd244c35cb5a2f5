package com.duowan.bbs.standin;

import com.duowan.bbs.standin.ForumServer.User;

import java.util.Map;

/** Part of the forum stand-in (see ForumServer): search, user profiles, follows between users, a user's threads, replies and collections, the blacklist. */
public class UserPart implements ForumServer.Part {

    private final ForumServer server;

    UserPart(ForumServer server) {
        this.server = server;
    }

    @Override
    public void reset() {
    }

    @Override
    public Map<String, Object> answer(String module, Map<String, String> params, User user) {
        switch (module) {
            default:
                return null;
        }
    }
}
