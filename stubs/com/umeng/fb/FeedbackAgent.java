/*
 * Stand-in for umeng's feedback SDK, which no package registry serves. It keeps what the user
 * sends, in this process, and sends nothing out; sync() only writes to the log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {

    private static final List<String> replies = new ArrayList<>();

    public FeedbackAgent(Context context) {
    }

    /** Adds the user's text to the conversation, to go with the next sync. */
    public void addUserReply(String text) {
        synchronized (replies) {
            replies.add(text);
        }
    }

    public void sync() {
        Log.d("FeedbackAgent", "sync " + sent().size());
    }

    /** What the users of this process have sent. */
    public static List<String> sent() {
        synchronized (replies) {
            return new ArrayList<>(replies);
        }
    }
}
