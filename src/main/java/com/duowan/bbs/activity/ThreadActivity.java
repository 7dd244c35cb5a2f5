/*
 * Opens a thread by id, with an optional post id, passed as the "com.duowan.bbs.TID" and
 * "com.duowan.bbs.PID" extras, and hosts a ThreadFragment built from them. Activity results are
 * forwarded to that fragment.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class ThreadActivity extends BaseFragmentActivity {

    public static void start(Context context, int tid) {
        Intent starter = new Intent(context, ThreadActivity.class);
        starter.putExtra("com.duowan.bbs.TID", tid);
        context.startActivity(starter);
    }

    public static void start(Context context, int tid, int pid) {
        Intent starter = new Intent(context, ThreadActivity.class);
        starter.putExtra("com.duowan.bbs.TID", tid);
        starter.putExtra("com.duowan.bbs.PID", pid);
        context.startActivity(starter);
    }

    private ThreadFragment threadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread);
        int tid = getIntent().getIntExtra("com.duowan.bbs.TID", 0);
        // A missing tid reads as the default 0, and the activity finishes without creating a
        // fragment, so threadFragment stays null.
        if (tid == 0)
            finish();
        else {
            // Starting with the single-argument start leaves pid at its default of 0.
            int pid = getIntent().getIntExtra("com.duowan.bbs.PID", 0);
            if (savedInstanceState != null) {
                // On recreation the restored fragment is looked up rather than added again.
                threadFragment = (ThreadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            } else {
                threadFragment = ThreadFragment.newInstance(tid, pid);
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, threadFragment).commit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go straight to the fragment; super runs only when there is no fragment, as in
        // the tid 0 case.
        if (threadFragment != null)
            threadFragment.onActivityResult(requestCode, resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
