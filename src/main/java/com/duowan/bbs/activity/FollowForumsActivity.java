/*
 * Shows the forums a user follows under a title and back button. launch stores the user id in the
 * intent extras. onCreate finishes if the id is missing and chooses an own or other-user title. On
 * first creation it gives the extras to a new forum list fragment; after recreation it reuses the
 * restored one.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.login.CurrentUserHolder;

public class FollowForumsActivity extends BaseFragmentActivity {

    private FollowForumsFragment fragment;

    public static void launch(Context context, int uid) {
        Intent intent = new Intent(context, FollowForumsActivity.class);
        Bundle b = new Bundle();
        b.putInt("com.duowan.bbs.UID", uid);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_forums);

        if (getIntent() == null || getIntent().getExtras() == null ||
                !getIntent().getExtras().containsKey("com.duowan.bbs.UID")) {
            finish();
            return;
        }

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        int uid = getIntent().getExtras().getInt("com.duowan.bbs.UID");
        // A positive uid other than the signed-in user's gets the other-user title. A uid of 0, or
        // the user's own id, gets the own title; for example, uid 0 while signed in as 42 shows
        // the own title.
        if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
            titleView.setText(getString(R.string.ta_forums));
        } else {
            titleView.setText(getString(R.string.my_forums));
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The restored fragment is looked up after recreation so a second copy is not added to the
        // container.
        if (savedInstanceState != null) {
            fragment = (FollowForumsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = FollowForumsFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

    }

}
