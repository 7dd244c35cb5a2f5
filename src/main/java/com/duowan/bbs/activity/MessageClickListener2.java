package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the messages. */
class MessageClickListener2 extends StartScreenListener {

    MessageClickListener2(ThreadList list) {
        super(list, PmActivity.class, -1);
    }
}
