/*
 * Gives InsertTextListener the content field and an empty media tag pair.
 */
package com.duowan.bbs.activity;

/** PostActivity's media tool. */
class MediaClickListener extends InsertTextListener {

    MediaClickListener(PostActivity a) {
        super(a.contentEdit, "[media][/media]");
    }
}
