package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the my threads. */
class MyThreadsClickListener extends StartScreenListener {

    MyThreadsClickListener(ThreadList list) {
        super(list, MyThread.class, -1);
    }
}
