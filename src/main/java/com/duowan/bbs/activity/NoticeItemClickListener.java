package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.model.Notice;

/** A tap on a notice opens its thread (the older ThreadView) when it names one, else its author's info. */
class NoticeItemClickListener implements AdapterView.OnItemClickListener {

    private final PmActivity activity;

    NoticeItemClickListener(PmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notice notice = (Notice) parent.getItemAtPosition(position);
        activity.startActivity(notice.getTid() > 0
                ? new Intent(activity, ThreadView.class).putExtra("tid", notice.getTid())
                : new Intent(activity, UserInfoActivity.class).putExtra("uid", notice.getAuthorId()));
    }
}
