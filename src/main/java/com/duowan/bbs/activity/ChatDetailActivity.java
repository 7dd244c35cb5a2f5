/*
 * Shows talker details by putting a ChatDetailFragment in fragment_container and giving it the
 * intent extras as arguments.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

/**
 * Host for ChatDetailFragment, which gets the talker's bbsuid and username as its arguments.
 */
public class ChatDetailActivity extends BaseFragmentActivity {

	public static void start(Context context, int bbsUid, String username) {
		context.startActivity(new Intent(context, ChatDetailActivity.class)
				.putExtra("com.duowan.bbs.bbsuid", bbsUid).putExtra("com.duowan.bbs.username", username));
	}

	private ChatDetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);

		// On recreation, the restored fragment is reused, so arguments are set only on a newly
		// created one.
		if (savedInstanceState != null) {
			detailFragment = (ChatDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		} else {
			detailFragment = ChatDetailFragment.newInstance();
			detailFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, detailFragment).commit();
		}
	}
}
