package com.duowan.bbs.activity;

/** PostReplyActivity's @ tool: friends to mention are picked (request 33). */
class ReplyAtFriendListener extends StartScreenListener {

    ReplyAtFriendListener(PostReplyActivity a) {
        super(a, SelectMyFriends.class, 33);
    }
}
