package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the favourites. */
class FavoriteClickListener2 extends StartScreenListener {

    FavoriteClickListener2(ThreadList list) {
        super(list, MyFavorite.class, -1);
    }
}
