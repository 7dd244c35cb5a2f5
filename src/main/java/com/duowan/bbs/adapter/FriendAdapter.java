/*
 * Binds each friend row to the picker's selectedMap, which alone holds the checked state. getView
 * reads the map to set the check, and the tap listener changes the map first and then re-reads it
 * for the row and the count label.
 */
package com.duowan.bbs.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectMyFriends;
import com.duowan.bbs.comm.GetFriendVar;

import java.util.List;

/** The friends to pick from: a tap checks or unchecks one in the picker's selectedMap (uid -> name), and the count shows. */
public class FriendAdapter extends ArrayAdapter<GetFriendVar.FriendItem> {

    private final SelectMyFriends host;

    public FriendAdapter(android.content.Context context, List friends, SelectMyFriends host) {
        super(context, android.R.layout.simple_list_item_multiple_choice, friends);
        this.host = host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The multiple-choice layout's root is a CheckedTextView, so the cast holds for rows made
        // by the base adapter.
        final CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        final GetFriendVar.FriendItem friend = getItem(position);
        row.setText(friend.username);
        // Set on every bind, because a recycled row still carries the previous friend's check.
        row.setChecked(host.selectedMap.containsKey(friend.uid));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns null when the uid was not in the map, so one call both unchecks a
                // checked friend and tells that the friend was unchecked.
                if (host.selectedMap.remove(friend.uid) == null) {
                    host.selectedMap.put(friend.uid, friend.username);
                }
                row.setChecked(host.selectedMap.containsKey(friend.uid));
                ((TextView) host.findViewById(R.id.friend_selected_count)).setText("确定(" + host.selectedMap.size() + ")");
            }
        });
        return row;
    }
}
