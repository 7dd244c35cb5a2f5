package com.duowan.bbs.standin;

import com.duowan.bbs.standin.ForumServer.User;

import java.util.Map;

/** Part of the forum stand-in (see ForumServer): threads and their posts, likes, favourites, reports, uploads and comments. */
public class ThreadPart implements ForumServer.Part {

    private final ForumServer server;

    ThreadPart(ForumServer server) {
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
