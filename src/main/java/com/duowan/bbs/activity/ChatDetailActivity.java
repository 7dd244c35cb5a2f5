package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

/**
 * Host for ChatDetailFragment. It takes no extras.
 */
public class ChatDetailActivity extends BaseFragmentActivity {

	public static void start(Context context) {
		context.startActivity(new Intent(context, ChatDetailActivity.class));
	}

	private ChatDetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);

		// A fragment restored after recreation is reused. Only a fresh start adds a new one.
		if (savedInstanceState != null) {
			detailFragment = (ChatDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		} else {
			detailFragment = ChatDetailFragment.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, detailFragment).commit();
		}
	}
}
