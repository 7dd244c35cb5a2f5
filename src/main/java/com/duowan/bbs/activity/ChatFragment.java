/*
 * Shows one private conversation as a list that loads older messages upward, with a message box in
 * the list footer. The talker's ids and name come from the fragment arguments and are read before
 * the base class starts the first load. ChatMessagesEvent results are reversed and passed to
 * handleResult as type 3, whose cursor is the msgid of the topmost message. Sending builds a
 * ChatItem and posts it through ForumApi, and the row appears only when a successful SendChatEvent
 * for the same talker arrives. A layout listener tracks whether the soft keyboard is open, so the
 * list jumps to the newest row when it opens, and touching the list closes it.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.ChatAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.event.ChatMessagesEvent;
import com.duowan.bbs.event.SendChatEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.util.AvatarUrl;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChatFragment extends BaseRecyclerViewFragment {
	public static ChatFragment newInstance() {
		return new ChatFragment();
	}

	private int yyUid;
	private int talkerBbsUid;
	private int msgId;
	private String talkerName;

	/**
	 * Total message count reported with the last result. It serves as getPageThreshold, which
	 * decides whether older messages remain.
	 */
	private int msgNum;
	private boolean keyboardVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Arguments are read before super.onViewCreated because that call runs loadData, which
		// needs yyUid and talkerBbsUid.
		yyUid = getArguments().getInt("com.duowan.bbs.yyuid");
		talkerBbsUid = getArguments().getInt("com.duowan.bbs.bbsuid");
		msgId = getArguments().getInt("com.duowan.bbs.msgid");
		talkerName = getArguments().getString("com.duowan.bbs.username");

		super.onViewCreated(view, savedInstanceState);

		view.setBackgroundResource(R.color.chat_bg_color);

		// Pull-to-refresh is turned off; older messages come only from the scroll-to-top load.
		setRefreshEnabled(false);

		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The keyboard counts as open when the hidden part of the screen exceeds a quarter
				// of the root view's height. For example, a 1920 px root with a 1100 px visible
				// frame leaves 820 px, which is above 480, so it is open.
				Rect r = new Rect();
				((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				int screenHeight = view.getRootView().getHeight();
				int keypadHeight = screenHeight - (r.bottom - r.top);
				boolean lastValue = keyboardVisible;
				keyboardVisible = keypadHeight > screenHeight / 4;
				// Only the change to open scrolls to the newest message; closing does nothing.
				if (lastValue != keyboardVisible) {
					if (ChatFragment.this.keyboardVisible) {
						scrollToBottom();
					}
				}
			}
		});

		view.findViewById(R.id.recycler_view).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (ChatFragment.this.keyboardVisible) {
					hideKeyboard();
				}
				// Returning false lets the list still handle the touch after the keyboard is
				// hidden.
				return false;
			}
		});
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager() {
		// Vertical and not reversed, so the first item is at the top and the newest messages are
		// at the end.
		return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
	}

	@Override
	public BaseListAdapter createAdapter() {
		return new ChatAdapter(getActivity());
	}

	@Override
	public void initFooter() {
		super.initFooter();

		// Runs from the base onCreateView, so inputEdit and sendButton are set before
		// onViewCreated. The box lives in the footer layout, not as a list row.
		View box = LayoutInflater.from(getActivity()).inflate(R.layout.chat_box_view, footerLayout, true);
		inputEdit = (EditText) box.findViewById(R.id.et_chat);
		inputEdit.addTextChangedListener(textWatcher);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action sends the same way as the button and consumes the
				// event.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendMessage();
					return true;
				}
				return false;
			}
		});

		sendButton = (Button) box.findViewById(R.id.btn_send);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		footerLayout.setVisibility(RecyclerView.VISIBLE);
	}

	@Override
	public int getPageSize() {
		// Used only by the type 1 and type 2 cursor math in the base class; chat results use type
		// 3 and getPageThreshold instead.
		return 20;
	}

	@Override
	public void loadData(int page, boolean showcache) {
		ForumApi.getChatMessages(yyUid, talkerBbsUid, page, showcache);
	}

	@Override
	public int getPageThreshold() {
		return msgNum;
	}

	public void onEventMainThread(ChatMessagesEvent event) {
		if (getActivity() != null) {
			ArrayList<GetChatVar.ChatItem> items = null;
			if (event.isSuccess()) {
				// dailogMsgNum is stored before handleResult so that updateLoadState compares the
				// held count with the current total.
				items = event.response.Variables.rs.dailogMsgList;
				msgNum = event.response.Variables.rs.dailogMsgNum;

			}
			// The list is reversed in place. Its first element, which handleResult prepends and
			// updateLoadState uses as the cursor, is therefore the last one in the response.
			if (items != null) {
				Collections.reverse(items);
			}

			// request.msgid is passed as the result's page, so a request with msgid 0 or 1
			// replaces the list and any larger msgid prepends.
			handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.msgid, items, 3);

			// no messages yet: show the list with the chat box instead of the empty view
			if (event.isSuccess() && event.request.msgid <= 1 && (items == null || items.size() == 0)) {
				setState(2);
			}
		}
	}

	// chat box
	private EditText inputEdit;
	private Button sendButton;

	private void sendMessage() {
		// Empty text is ignored. The field is cleared at once, before the server replies.
		String content = inputEdit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			inputEdit.setText(null);

			// The item carries the current user as speaker and the talker as receiver, with
			// send_time in Unix seconds.
			GetChatVar.ChatItem item = new GetChatVar.ChatItem();
			item.content = content;
			item.send_time = System.currentTimeMillis() / 1000L;
			item.msg_status = 9;
			item.spk_bbsuid = CurrentUserHolder.getCurrentUser().getUserId();
			item.spk_avatar = AvatarUrl.build(CurrentUserHolder.getCurrentUser().getUserId(), "middle");
			item.talker_bbsuid = talkerBbsUid;
			item.talker_bbsusername = talkerName;

			// The item is not added to the list here; onEventMainThread(SendChatEvent) adds it
			// after the send succeeds.
			ForumApi.sendChatMessage(item);

			// Each sent message records both user ids as an analytics event.
			MobclickAgent.onEvent(getContext(), "聊天消息页_发送消息", new HashMap<String, String>() {{
				put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
				put("chat_uid", String.valueOf(talkerBbsUid));
			}});

		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The send button is enabled only while the box has text.
			if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
				sendButton.setEnabled(true);
			} else {
				sendButton.setEnabled(false);
			}
		}
	};

	public void onEventMainThread(SendChatEvent event) {
		if (getActivity() != null) {
			// Replies for other conversations are ignored by comparing the item's talker with this
			// fragment's talker.
			if (getActivity() != null && event.request.chatItem.talker_bbsuid == talkerBbsUid) {
				if (event.isSuccess()) {
					addItem(event.request.chatItem);
				} else {
					// The server's message is shown when present, otherwise the generic failure
					// text. The typed text was already cleared either way.
					if (event.response != null && event.response.Message != null && event.response.Message.messagestr != null) {
						Toast.makeText(getActivity(), event.response.Message.messagestr, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.chat_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private void hideKeyboard() {
		Activity activity = (Activity) getContext();

		if (activity != null) {
			// Focus moves to the input first, then the keyboard is closed using that field's
			// window token.
			inputEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}
}
