package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the forums. */
class ForumsMenuClickListener extends StartScreenListener {

    ForumsMenuClickListener(ThreadList list) {
        super(list, MainBbs.class, -1);
    }
}
