package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.ThreadType;
import com.duowan.bbs.model.Attachment;
import com.duowan.bbs.model.PostDraft;
import com.duowan.bbs.util.UiHelper;

/**
 * EditPostActivity's submit: the picture is uploaded; with a quote the text goes as a reply under
 * the quote ("sendreply"), else as the post's new text and type ("editpost"); the draft goes and
 * the screen closes.
 */
class SubmitPostListener implements View.OnClickListener {

    private final EditPostActivity a;

    SubmitPostListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        final PostDraft post = new PostDraft();
        post.tid = a.threadId;
        post.pid = a.postId;
        post.typeid = a.typeSpinner.getSelectedItem() == null ? a.typeId : ((ThreadType) a.typeSpinner.getSelectedItem()).getId();
        String title = a.titleEdit.getText().toString().trim();
        post.subject = title.isEmpty() ? a.origSubject : title;
        post.message = a.contentEdit.getText().toString().trim();
        if (post.message.isEmpty()) {
            UiHelper.showToast(a, "请输入内容");
            return;
        }
        a.draft = post;
        a.attachment = a.imageFile == null ? null : new Attachment(a.imageFile.getPath());
        OldAction.Done done = OldAction.closeOnSuccess(a, a.submitButton, a.draftKey, a.tempImageKey);
        OldAction action = a.quoteMessage != null
                ? new OldAction(a, "sendreply", done, "tid", String.valueOf(post.tid), "message", a.quoteMessage + post.message)
                : new OldAction(a, "editpost", done, "tid", String.valueOf(post.tid), "pid", String.valueOf(post.pid),
                        "typeid", String.valueOf(post.typeid), "subject", post.subject, "message", post.message);
        action.image = a.attachment == null ? null : a.attachment.path;
        action.start();
    }
}
