package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the search. */
class SearchClickListener extends StartScreenListener {

    SearchClickListener(ThreadList list) {
        super(list, SearchActivity.class, -1);
    }
}
