package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.util.UiHelper;

/** PostReplyActivity's submit: the picture is uploaded, then the reply with its quote sent ("sendreply"); the draft goes and the screen closes. */
class ReplySubmitListener implements View.OnClickListener {

    private final PostReplyActivity a;

    ReplySubmitListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        String text = a.contentEditText.getText().toString().trim();
        if (text.isEmpty()) {
            UiHelper.showToast(a, "请输入内容");
            return;
        }
        final String message = a.quote == null ? text : a.quote + text;
        OldAction action = new OldAction(a, "sendreply", OldAction.closeOnSuccess(a, a.submitButton, a.draftKey, a.tempImageName),
                "tid", String.valueOf(a.tid), "message", message);
        action.image = a.tempImageFile == null ? null : a.tempImageFile.getPath();
        action.start();
    }
}
