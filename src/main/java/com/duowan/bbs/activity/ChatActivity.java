/*
 * Opens a conversation screen. start packs the message id, both user ids and the talker's nickname
 * into extras. onCreate shows the nickname as the title and passes all extras unchanged to a
 * ChatFragment as its arguments. The detail icon opens ChatDetailActivity for the same talker.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

public class ChatActivity extends BaseFragmentActivity {

	public static void start(Context context, int msgId, int yyUid, int bbsUid, String nickname) {
		Intent intent = new Intent(context, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("com.duowan.bbs.msgid", msgId);
		bundle.putInt("com.duowan.bbs.yyuid", yyUid);
		bundle.putInt("com.duowan.bbs.bbsuid", bbsUid);
		bundle.putString("com.duowan.bbs.username", nickname);

		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private TextView titleView;

	private ChatFragment chatFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		// Without extras the screen closes at once, because the fragment reads its ids from them.
		if (getIntent() == null || getIntent().getExtras() == null) {
			finish();
			return;
		}

		titleView = (TextView) findViewById(R.id.tv_title);

		findViewById(R.id.iv_back).setOnClickListener(clickListener);
		findViewById(R.id.iv_detail).setOnClickListener(clickListener);

		if (getIntent().getExtras().containsKey("com.duowan.bbs.username")) {
			titleView.setText(getIntent().getExtras().getString("com.duowan.bbs.username"));
		}

		// On recreation, the restored fragment is reused instead of adding a second one with the
		// same arguments.
		if (savedInstanceState != null) {
			chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		} else {
			chatFragment = ChatFragment.newInstance();
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, chatFragment).commit();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.iv_back) {
				onBackPressed();
			} else if (id == R.id.iv_detail) {
				// A missing bbsuid extra is sent as 0.
				ChatDetailActivity.start(ChatActivity.this, getIntent().getIntExtra("com.duowan.bbs.bbsuid", 0),
						getIntent().getStringExtra("com.duowan.bbs.username"));
			}
		}
	};
}
