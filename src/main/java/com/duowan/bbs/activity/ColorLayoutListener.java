/*
 * Gives InsertTextListener the post's text box and an empty red colour tag pair.
 */
package com.duowan.bbs.activity;

/** EditPostActivity's colour tool. */
class ColorLayoutListener extends InsertTextListener {

    ColorLayoutListener(EditPostActivity a) {
        super(a.contentEdit, "[color=Red][/color]");
    }
}
