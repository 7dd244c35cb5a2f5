package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.Result;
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
        a.submitButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                String aid = a.attachment == null ? "" : a.app.uploadImage(a.attachment.path);
                OldAction.Done done = new OldAction.Done() {
                    @Override
                    public void done(Result result) {
                        a.submitButton.setEnabled(true);
                        UiHelper.showToast(a, result.getMessage());
                        if (result.OK()) {
                            a.app.removeProperty(a.draftKey, a.tempImageKey);
                            a.setResult(android.app.Activity.RESULT_OK);
                            a.finish();
                        }
                    }
                };
                if (a.quoteMessage != null) {
                    new OldAction(a, "sendreply", done, "tid", String.valueOf(post.tid), "message", a.quoteMessage + post.message,
                            "aids", aid == null ? "" : aid).run();
                } else {
                    new OldAction(a, "editpost", done, "tid", String.valueOf(post.tid), "pid", String.valueOf(post.pid),
                            "typeid", String.valueOf(post.typeid), "subject", post.subject, "message", post.message,
                            "aids", aid == null ? "" : aid).run();
                }
            }
        }.start();
    }
}
