package com.duowan.bbs.activity;

/** Puts the forum's thread types into EditPostActivity's type list. */
class ThreadTypeHandler extends PostInitHandler {

    ThreadTypeHandler(EditPostActivity a) {
        super(a.typeSpinner, a.typeId);
    }
}
