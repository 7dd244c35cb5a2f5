package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

import com.duowan.bbs.config.AppConfig;

/** ThreadView's share button: offers the thread's subject and link to the apps that share text. */
class ThreadShareClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadShareClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                view.threadSubject + " " + String.format(AppConfig.THREAD_SHARE_URL, view.currentThreadId));
        view.startActivity(Intent.createChooser(send, "分享"));
    }
}
