package com.duowan.bbs.activity;

/** EditPostActivity's @ tool: friends to mention are picked (request 33). */
class MentionLayoutListener extends StartScreenListener {

    MentionLayoutListener(EditPostActivity a) {
        super(a, SelectMyFriends.class, 33);
    }
}
