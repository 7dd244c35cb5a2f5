/*
 * Hosts the message list fragment, adding it only on first creation and looking up the fragment
 * manager's restored copy after recreation, so a second copy is never stacked on top.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class UserMessagesActivity extends BaseFragmentActivity {
    private MessageFragment fragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserMessagesActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_messages);
        if (savedInstanceState != null) {
            fragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = MessageFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
