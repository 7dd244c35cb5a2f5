package com.duowan.bbs.standin;

import com.duowan.bbs.standin.ForumServer.User;

import java.util.Map;

/** Part of the forum stand-in (see ForumServer): new threads, editing a post and its attachments, the friend list. */
public class WritingPart implements ForumServer.Part {

    private final ForumServer server;

    WritingPart(ForumServer server) {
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
