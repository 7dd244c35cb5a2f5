/*
 * Gives InsertTextListener PostActivity's content field and an empty location tag pair.
 */
package com.duowan.bbs.activity;

/** PostActivity's location tool. */
class LocationClickListener extends InsertTextListener {

    LocationClickListener(PostActivity a) {
        super(a.contentEdit, "[location][/location]");
    }
}
