/*
 * Shows one private conversation with the talker named in the intent and lets the user send
 * replies. onCreate starts a ChatLoadThread for page 0 and gives the same MessageLoadHandler to
 * the pull-to-refresh listener, so the first load and later loads report to one handler. The
 * messages list backs ChatListAdapter, and pushes and sent replies change it in place. Pushes
 * arrive only between onResume and onPause, while this activity is registered with
 * PushMessageReceiver.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ChatListAdapter;
import com.duowan.bbs.broadcast.PushMessageListener;
import com.duowan.bbs.broadcast.PushMessageReceiver;
import com.duowan.bbs.model.PmDraftStore;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PmChatActivity extends BaseActivity implements
		PushMessageListener {

	private ImageView backButton;
	private TextView titleView;
	FrameLayout topLayout;
	FrameLayout bottomLayout;
	PullToRefreshListView chatListView;
	EditText inputEdit;
	private Button sendButton;
	/**
	 * Shared with ChatListAdapter; any change to it is followed by notifyDataSetChanged on the UI
	 * thread.
	 */
	List messages;
	AppContext appContext;
	int uid;
	int talkerUid;
	private int messageId;
	/**
	 * Set to the last reply sent successfully from this screen.
	 */
	PmDraftStore lastMessage;
	String talkerName;
	ChatListAdapter chatAdapter;
	ListView listView;
	InputMethodManager inputMethodManager;
	int pageNumber;
		private Context context;
		
	private View.OnClickListener sendClickListener = new SendClickListener(this);

	public PmChatActivity() {
		pageNumber = 0;
		messages = new ArrayList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_chat_layout);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(PmChatActivity.this, "PmChat");

		appContext = (AppContext) getApplication();
		context = this;
		// The logged-in uid; it is passed to ChatListAdapter and stored as the author of sent
		// replies.
		uid = appContext.getLoginUid();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(UiHelper.createBackListener(this));

		Intent intent = getIntent();
		// Missing extras give 0 for both ids and a null title.
		messageId = intent.getIntExtra("mid", 0);
		talkerUid = intent.getIntExtra("talker_bbsuid", 0);
		talkerName = intent.getStringExtra("talker_bbsusername");
		titleView = (TextView) findViewById(R.id.headerTitle);
		titleView.setText(talkerName);

		topLayout = (FrameLayout) findViewById(R.id.top_layout);
		bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
		inputEdit = (EditText) findViewById(R.id.send_edit);
		sendButton = (Button) findViewById(R.id.send_button);
		chatListView = (PullToRefreshListView) findViewById(R.id.chat_list);
		chatAdapter = new ChatListAdapter(this, messages,
				uid);
		chatListView.setAdapter(chatAdapter);
		listView = (ListView) chatListView.getRefreshableView();
		listView.setOnTouchListener(new ChatTouchListener(this));

		// The handler is created once, before both of its uses, so the first load and every pull
		// refresh share it.
		MessageLoadHandler messageHandler = new MessageLoadHandler(this);
		loadMessages(talkerUid, 0, messageHandler);
		chatListView
				.setOnRefreshListener(new ChatRefreshListener(this,
						messageHandler));
		sendButton.setOnClickListener(sendClickListener);
	}

	final void loadMessages(int uid, int page, Handler handler) {
		new ChatLoadThread(this, uid, page, handler)
				.start();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		PushMessageReceiver.listeners.add(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PushMessageReceiver.listeners.remove(this);
	}

	@Override
	public final void onPushMessage(PmDraftStore pm) {
		// Only a message from this conversation's talker is added. It is inserted at position 0
		// while the list scrolls to the last position.
		if (pm.getTalkerId() != talkerUid) {
			return;
		}
		messages.add(0, pm);
		chatAdapter.notifyDataSetChanged();
		((ListView) chatListView.getRefreshableView())
				.setSelection(messages.size() - 1);
	}

	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().applyBackButton(backButton);
		ThemeManager.getInstance().applyBackground(context, topLayout);
		ThemeManager.getInstance().applyBackground(context, bottomLayout);
		ThemeManager.getInstance().applyStyle(context, chatListView);
		ThemeManager.getInstance().applyInputBackground(inputEdit);
		ThemeManager.getInstance().applyButtonBackground(sendButton);
		ThemeManager.getInstance().applyStyle(context, inputEdit);
		ThemeManager.getInstance().applyStyle(context, sendButton);
		ThemeManager.getInstance().applyPanelBackground(findViewById(R.id.chatMessageTem));
	}

	/**
	 * The send button: sends the typed text to the talker ("sendchat") on its own thread; once sent
	 * it shows at the end of the conversation. CommentActivity has its own listener of this name.
	 */
	static class SendClickListener implements View.OnClickListener {
		private final PmChatActivity activity;

		SendClickListener(PmChatActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Surrounding whitespace is trimmed. Blank input only shows a toast and sends nothing.
			final String text = activity.inputEdit.getText().toString().trim();
			if (text.isEmpty()) {
				UiHelper.showToast(activity, "请输入内容");
				return;
			}
			// The request runs off the UI thread. Its response is handled back on the UI thread
			// through runOnUiThread, because views and the adapter's list are touched there.
			new Thread() {
				@Override
				public void run() {
					// Posts to the sendchat API with the talker's uid and the trimmed text. A null
					// response is treated as a failure.
					final com.duowan.bbs.comm.Rsp<com.duowan.bbs.comm.Rsp.Variables> rsp = activity.appContext.postApi("sendchat",
							new com.google.gson.reflect.TypeToken<com.duowan.bbs.comm.Rsp<com.duowan.bbs.comm.Rsp.Variables>>() {}.getType(),
							"bbsuid", String.valueOf(activity.talkerUid), "message", text);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (rsp == null || !rsp.isSuccess()) {
								// Shows the server's message when one came back, and the
								// network_not_connected string otherwise.
								UiHelper.showToast(activity, rsp == null || rsp.Message == null ? activity.getString(R.string.network_not_connected) : rsp.Message.messagestr);
								return;
							}
							// The sent reply is built locally, with this user as author and the
							// talker as sender, and appended at the end of messages, whereas
							// pushes go to the front. The input is cleared only on success.
							PmDraftStore pm = new PmDraftStore();
							pm.setAuthorId(activity.uid);
							pm.setFromUid(activity.talkerUid);
							pm.setFromUsername(activity.talkerName);
							pm.setMessage(text);
							activity.messages.add(pm);
							activity.lastMessage = pm;
							activity.inputEdit.setText("");
							activity.chatAdapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
		}
	}
}
