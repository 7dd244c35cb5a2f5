package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the favourites. */
class FavoritesMenuClickListener extends StartScreenListener {

    FavoritesMenuClickListener(ThreadList list) {
        super(list, MyFavorite.class, -1);
    }
}
