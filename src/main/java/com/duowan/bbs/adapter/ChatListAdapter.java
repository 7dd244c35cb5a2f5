/*
 * Labels the messages of a conversation for OldRowAdapter. Each item is a PmDraftStore, shown as
 * "sender: message", and the sender is "我" when the author id equals loginUid.
 */
package com.duowan.bbs.adapter;

import android.content.Context;

import com.duowan.bbs.model.PmDraftStore;

import java.util.List;

/** A conversation's messages, oldest first; the signed-in user's own marked "我". */
public class ChatListAdapter extends OldRowAdapter {

    private final int loginUid;

    public ChatListAdapter(Context context, List messages, int loginUid) {
        super(context, messages);
        this.loginUid = loginUid;
    }

    @Override
    String label(Object item) {
        PmDraftStore pm = (PmDraftStore) item;
        // For example, author 5 with loginUid 5 and the message "hi" gives "我: hi".
        return (pm.getAuthorId() == loginUid ? "我" : pm.getTalkerName()) + ": " + pm.getMessage();
    }
}
