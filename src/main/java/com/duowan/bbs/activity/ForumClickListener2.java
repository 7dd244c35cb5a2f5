package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the forums. */
class ForumClickListener2 extends StartScreenListener {

    ForumClickListener2(ThreadList list) {
        super(list, MainBbs.class, -1);
    }
}
