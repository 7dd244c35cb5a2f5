/*
 * Opens the chat screen for the tapped conversation, passing its id and the other user's id and
 * name as extras.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.model.PmDraftStore;

/** A tap on a conversation opens it. */
class PmItemClickListener implements AdapterView.OnItemClickListener {

    private final PmActivity activity;

    PmItemClickListener(PmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must hold PmDraftStore items; any other item type throws ClassCastException
        // here.
        PmDraftStore pm = (PmDraftStore) parent.getItemAtPosition(position);
        activity.startActivity(new Intent(activity, PmChatActivity.class).putExtra("mid", pm.getId())
                .putExtra("talker_bbsuid", pm.getTalkerId()).putExtra("talker_bbsusername", pm.getTalkerName()));
    }
}
