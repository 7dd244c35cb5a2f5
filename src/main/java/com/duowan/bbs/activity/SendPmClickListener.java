/*
 * Validates the private-message form, then sends it on a worker thread in two network calls. The
 * recipient's name is first looked up through "profile" to get a uid, and that uid goes to
 * "sendchat". The result is handed back to the UI thread, which shows it and closes the form on
 * success.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.UserInfo;
import com.duowan.bbs.util.UiHelper;
import com.google.gson.reflect.TypeToken;

/**
 * SendPmActivity's send button: finds the recipient by name ("profile"), sends the title and the
 * content to them as a private message ("sendchat") on its own thread, shows the outcome and
 * closes the form once sent.
 */
class SendPmClickListener implements View.OnClickListener {

    private final SendPmActivity activity;

    SendPmClickListener(SendPmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final String recipient = activity.recipientEdit.getText().toString().trim();
        final String title = activity.titleEdit.getText().toString().trim();
        // draftText is kept on the activity before validation, so it holds the typed content even
        // when the send is refused.
        activity.draftText = activity.contentEdit.getText().toString().trim();
        if (recipient.isEmpty() || activity.draftText.isEmpty()) {
            // When both fields are empty, only the recipient prompt is shown, because the
            // recipient is checked first.
            UiHelper.showToast(activity, recipient.isEmpty() ? "请输入收件人" : "请输入内容");
            return;
        }
        // A title is prepended on its own line. For example, title "Hi" and content "ok" give
        // "Hi\nok". An empty title sends the content alone.
        final String message = title.isEmpty() ? activity.draftText : title + "\n" + activity.draftText;
        new Thread() {
            @Override
            public void run() {
                Rsp<UserInfo.Var> user = activity.appContext.getApi("profile", new TypeToken<Rsp<UserInfo.Var>>() {}.getType(),
                        "username", recipient);
                // If the lookup failed or returned null, that lookup response becomes the outcome
                // and "sendchat" is never called.
                final Rsp<?> rsp = user == null || !user.isSuccess() ? user : activity.appContext.<Rsp<Rsp.Variables>>postApi("sendchat",
                        new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), "bbsuid", String.valueOf(user.Variables.space.getUid()), "message", message);
                // Toasts and finish() touch the UI, so they are posted back to the main thread
                // from the worker.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (UiHelper.showOutcome(activity, rsp)) {
                            activity.finish();
                        }
                    }
                });
            }
        }.start();
    }
}
