package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.Result;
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
        final String image = a.tempImageFile == null ? null : a.tempImageFile.getPath();
        a.submitButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                String aid = image == null ? "" : a.appContext.uploadImage(image);
                new OldAction(a, "sendreply", new OldAction.Done() {
                    @Override
                    public void done(Result result) {
                        a.submitButton.setEnabled(true);
                        UiHelper.showToast(a, result.getMessage());
                        if (result.OK()) {
                            a.appContext.removeProperty(a.draftKey, a.tempImageName);
                            a.setResult(android.app.Activity.RESULT_OK);
                            a.finish();
                        }
                    }
                }, "tid", String.valueOf(a.tid), "message", message, "aids", aid == null ? "" : aid).run();
            }
        }.start();
    }
}
