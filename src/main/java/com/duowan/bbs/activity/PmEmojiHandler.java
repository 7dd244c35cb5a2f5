/*
 * Builds the activity's emoji bar from a String array sent in msg.obj: each element becomes a
 * TextView, and a tap on it inserts that text into contentEdit at the cursor.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;

/** Puts SendPmActivity's smileys in its emoji bar; a tap writes one into the content. */
class PmEmojiHandler extends Handler {

    private final SendPmActivity activity;

    PmEmojiHandler(SendPmActivity activity) {
        // Bound to the main looper so a worker thread can post the array while the views are still
        // created and added on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        LinearLayout bar = (LinearLayout) activity.findViewById(R.id.emoji_bar);
        for (final String smiley : (String[]) msg.obj) {
            TextView view = new TextView(activity);
            view.setText(smiley);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.contentEdit.getText().insert(activity.contentEdit.getSelectionStart(), smiley);
                }
            });
            bar.addView(view);
        }
    }
}
