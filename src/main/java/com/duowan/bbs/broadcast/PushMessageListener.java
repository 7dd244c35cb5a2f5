package com.duowan.bbs.broadcast;

import com.duowan.bbs.model.PmDraftStore;

/** An open message screen that takes new private messages from pushes instead of a notification. */
public interface PushMessageListener {
    void onPushMessage(PmDraftStore pm);
}
