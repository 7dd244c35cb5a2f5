/*
 * Builds a new-thread draft from PostActivity's form, checks it and hands it to an OldAction
 * "newthread" request. That request also carries the picture path and the draft keys, which it
 * clears on success.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.ThreadType;
import com.duowan.bbs.model.Attachment;
import com.duowan.bbs.model.PostDraft;
import com.duowan.bbs.util.UiHelper;

/** PostActivity's submit: the picture is uploaded, then the thread sent ("newthread"); the drafts go and the screen closes. */
class SubmitClickListener implements View.OnClickListener {

    private final PostActivity a;

    SubmitClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        final PostDraft post = new PostDraft();
        post.fid = a.forumId;
        // With no type selected, typeid is sent as 0.
        post.typeid = a.typeSpinner.getSelectedItem() == null ? 0 : ((ThreadType) a.typeSpinner.getSelectedItem()).getId();
        post.subject = a.titleEdit.getText().toString().trim();
        post.message = a.contentEdit.getText().toString().trim();
        // Both subject and message must be non-empty after trimming, or nothing is sent.
        if (post.subject.isEmpty() || post.message.isEmpty()) {
            UiHelper.showToast(a, "标题和内容不能为空");
            return;
        }
        a.pendingPost = post;
        // attachment is null unless a temporary image file exists.
        a.attachment = a.tempImageFile == null ? null : new Attachment(a.tempImageFile.getPath());
        OldAction action = new OldAction(a, "newthread", OldAction.closeOnSuccess(a, a.submitButton, a.titleDraftKey, a.contentDraftKey,
                a.imageDraftKey), "fid", String.valueOf(post.fid), "typeid", String.valueOf(post.typeid), "subject", post.subject,
                "message", post.message);
        // image is assigned before start(). It is null when no picture was taken or picked.
        action.image = a.attachment == null ? null : a.attachment.path;
        action.start();
    }
}
