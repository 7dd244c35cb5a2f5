/*
 * Gives PostActivity's tag tool the text "[tag][/tag]" for its content box.
 */
package com.duowan.bbs.activity;

/** PostActivity's tag tool. */
class TagClickListener extends InsertTextListener {

    TagClickListener(PostActivity a) {
        super(a.contentEdit, "[tag][/tag]");
    }
}
