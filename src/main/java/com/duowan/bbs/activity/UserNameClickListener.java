package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the own profile. */
class UserNameClickListener extends StartScreenListener {

    UserNameClickListener(ThreadList list) {
        super(list, MyInfoActivity.class, -1);
    }
}
