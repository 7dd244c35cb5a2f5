/*
 * Gives EditPostActivity's tag tool the text "[tag][/tag]" for its content box.
 */
package com.duowan.bbs.activity;

/** EditPostActivity's tag tool. */
class TagLayoutListener extends InsertTextListener {

    TagLayoutListener(EditPostActivity a) {
        super(a.contentEdit, "[tag][/tag]");
    }
}
