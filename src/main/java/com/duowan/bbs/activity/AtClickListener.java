package com.duowan.bbs.activity;

/** PostActivity's @ tool: friends to mention are picked (request 33). */
class AtClickListener extends StartScreenListener {

    AtClickListener(PostActivity a) {
        super(a, SelectMyFriends.class, 33);
    }
}
