/*
 * Adds nothing to PickImageListener; it only binds it to an EditPostActivity.
 */
package com.duowan.bbs.activity;

/** EditPostActivity's picture source. */
class AttachmentItemListener extends PickImageListener {

    AttachmentItemListener(EditPostActivity a) {
        super(a);
    }
}
