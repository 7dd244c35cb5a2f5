/*
 * Inserts an empty size-4 BBCode pair at the editor's cursor.
 */
package com.duowan.bbs.activity;

/** EditPostActivity's font size tool. */
class FontLayoutListener extends InsertTextListener {

    FontLayoutListener(EditPostActivity a) {
        super(a.contentEdit, "[size=4][/size]");
    }
}
