package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the messages. */
class MessagesMenuClickListener extends StartScreenListener {

    MessagesMenuClickListener(ThreadList list) {
        super(list, PmActivity.class, -1);
    }
}
