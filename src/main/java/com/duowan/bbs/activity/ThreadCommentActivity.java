/*
 * Opens the comment screen for a post and hosts a ThreadCommentFragment in fragment_container. On
 * first creation the fragment is built from the intent's JSON strings and reply id. After
 * recreation the existing fragment is taken back from the fragment manager. Activity results are
 * forwarded to it.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ViewThreadVar;

public class ThreadCommentActivity extends BaseFragmentActivity {

    /**
     * thread and post travel as strings made by Gson.toJson. The fragment gets those strings unparsed,
     * together with replyCommentId.
     */
    public static void start(Context context, ViewThreadVar.ForumThread thread,
                             ViewThreadVar.ForumPost post, int replyCommentId) {
        Intent starter = new Intent(context, ThreadCommentActivity.class);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        starter.putExtra("com.duowan.bbs.THREAD", gson.toJson(thread));
        starter.putExtra("com.duowan.bbs.POST", gson.toJson(post));
        starter.putExtra("com.duowan.bbs.REPLY_COMMENT_ID", replyCommentId);
        context.startActivity(starter);
    }

    private ThreadCommentFragment commentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_comment);
        if (savedInstanceState != null) {
            commentFragment = (ThreadCommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            // getStringExtra returns null for an absent extra, and a missing reply id reads as 0;
            // the fragment gets these values as they are.
            commentFragment = ThreadCommentFragment.newInstance(getIntent().getStringExtra("com.duowan.bbs.THREAD"),
                    getIntent().getStringExtra("com.duowan.bbs.POST"),
                    getIntent().getIntExtra("com.duowan.bbs.REPLY_COMMENT_ID", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, commentFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the fragment directly, and super handles them only if no fragment
        // is held.
        if (commentFragment != null)
            commentFragment.onActivityResult(requestCode, resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
