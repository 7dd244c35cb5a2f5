/*
 * Composes a private message. It binds the recipient, title and content fields and gives the send
 * button to SendPmClickListener. A "toUser" extra fills in the recipient and moves focus to the
 * title. Emoji data is loaded on PmEmojiThread and the results go to PmEmojiHandler. A new
 * PmDraftStore is created at the end of onCreate.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.model.PmDraftStore;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

public class SendPmActivity extends BaseActivity {

	EditText recipientEdit;

	EditText titleEdit;
	EditText contentEdit;
	private Button sendButton;
	private ImageView backButton;
	private String toUser;
	AppContext appContext;
	String draftText;
	PmDraftStore pmDraftStore;
	private LinearLayout emojiBar;
	private FrameLayout emojiFrame;
	/**
	 * Created when the fields are initialized, before onCreate, holding this activity; it only
	 * runs on a click, after the views are bound.
	 */
	private View.OnClickListener sendListener = new SendPmClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_pm);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "SendPm");
		appContext = (AppContext) getApplication();
		toUser = this.getIntent().getStringExtra("toUser");
		backButton = (ImageView) findViewById(R.id.send_pm_back_button);
		recipientEdit = (EditText) findViewById(R.id.recipient_edit_text);
		emojiBar = (LinearLayout) findViewById(R.id.emoji_bar);
		emojiFrame = (FrameLayout) findViewById(R.id.pm_emoji_frame);
		sendButton = (Button) findViewById(R.id.send_button);
		titleEdit = (EditText) findViewById(R.id.title_edit_text);
		contentEdit = (EditText) findViewById(R.id.content_edit_text);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		sendButton.setOnClickListener(sendListener);
		// Without the extra the recipient stays empty and the default focus is kept.
		if (toUser != null) {
			recipientEdit.setText(toUser);
			titleEdit.requestFocus();
		}

		PmEmojiHandler emojiHandler = new PmEmojiHandler(this);
		new PmEmojiThread(this, emojiHandler).start();

		// Assigned after the emoji thread has started.
		pmDraftStore = new PmDraftStore();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
