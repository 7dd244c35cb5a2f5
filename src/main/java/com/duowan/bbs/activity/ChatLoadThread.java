package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.PmDraftStore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * PmChatActivity's load of the conversation with uid ("chat", newest first) on its own thread:
 * page 0 the newest messages, a later page those before the oldest one shown. The handler gets
 * message 1 with the messages, or -1.
 */
class ChatLoadThread extends Thread {

    /** The conversation's messages as "chat" answers them. */
    static class Result {
        ArrayList<PmDraftStore> dailogMsgList = new ArrayList<>();
    }

    static class Var extends Rsp.Variables {
        Result rs;
    }

    private final PmChatActivity activity;
    private final int uid;
    private final int before;
    private final Handler handler;

    ChatLoadThread(PmChatActivity activity, int uid, int page, Handler handler) {
        this.activity = activity;
        this.uid = uid;
        List messages = activity.messages;
        this.before = page == 0 || messages.isEmpty() ? 0 : ((PmDraftStore) messages.get(0)).getId();
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<Var> rsp = activity.appContext.getApi("chat", new TypeToken<Rsp<Var>>() {}.getType(),
                "bbsuid", String.valueOf(uid), "msgid", String.valueOf(before));
        if (rsp == null || !rsp.isSuccess() || rsp.Variables.rs == null) {
            handler.sendEmptyMessage(-1);
        } else {
            handler.obtainMessage(1, rsp.Variables.rs.dailogMsgList).sendToTarget();
        }
    }
}
