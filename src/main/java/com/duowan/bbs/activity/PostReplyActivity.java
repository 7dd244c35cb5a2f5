/*
 * Builds the reply screen for a forum thread. It checks login, reads the thread, post and author
 * ids from the launching intent, binds the views and gives each button to a listener class that
 * calls back into this activity. Typed text is saved under a draft key built from the thread id
 * and restored on open. A previously chosen image, whose path is kept in the application
 * properties, is reloaded as a 100x100 preview. The emoji panel and the soft keyboard take turns,
 * with the emoji switch's tag recording whether the panel is open, and picked pictures and friend
 * mentions return through onActivityResult.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.EmojiAdapter;
import com.duowan.bbs.common.BitmapUtils;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.model.DraftStore;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class PostReplyActivity extends BaseActivity {

	/**
	 * Static so listener classes and UI helpers can reach the running activity; it is set in
	 * onCreate and cleared in onDestroy.
	 */
	public static Context activeContext;
	FrameLayout emojiFrame;
	LinearLayout panelLayout;
	ImageView emojiSwitch;
	private GridView emojiGrid;
	public EditText contentEditText;
	private View divider;
	InputMethodManager inputMethodManager;
	private ImageView emoticonButton;
	int authorId;

	private ImageView backButton;
	int tid;
	String subject;
	String lastDraft;
	String quote;
	private int replyPid;
	String draftTitle;
	String tempFolder;
	AppContext appContext;
	DraftStore draft = new DraftStore();

	Button submitButton;
	TextView counterView;
	EmojiAdapter emojiAdapter;
	public static LinearLayout toolbarLayout;
	private ImageView faceButton;
	File tempImageFile;
	/**
	 * Property key under which AppContext keeps the path of the chosen image; onCreate reads it to
	 * restore the preview.
	 */
	String tempImageName = "temp_image";

	ImageView pictureView;
	/**
	 * Stays null when the intent has no positive tid; for example, tid 42 gives
	 * "temp_reply_post_content_42".
	 */
	String draftKey;
	LinearLayout bottomBar2;

	private LinearLayout boldLayout;
	private LinearLayout italicLayout;
	private LinearLayout locationLayout;
	private LinearLayout atFriendLayout;
	private LinearLayout faceLayout;
	private LinearLayout photoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reply_post);
		appContext = (AppContext) getApplication();
		activeContext = this;
		MobclickAgent.setDebugMode(false);

		MobclickAgent.onEvent(activeContext, "PostReply");

		appContext.loadUserInfo();

		// Without a login the login screen replaces this one, and onCreate returns before any view
		// is bound or any listener is set.
		if (!appContext.isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			this.finish();
			return;
		}

		Intent intent = getIntent();
		// Missing extras default to 0, so a missing tid leaves draftKey null and starts the detail
		// thread with tid 0.
		authorId = intent.getIntExtra("authorid", 0);
		tid = intent.getIntExtra("tid", 0);
		replyPid = intent.getIntExtra("pid", 0);

		if (tid > 0) {
			draftKey = "temp_reply_post_content_" + tid;
		}

		inputMethodManager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));

		emojiFrame = ((FrameLayout) findViewById(R.id.emoji_frame));
		panelLayout = ((LinearLayout) findViewById(R.id.panel_layout));
		backButton = ((ImageView) findViewById(R.id.reply_back_button));

		toolbarLayout = ((LinearLayout) findViewById(R.id.bottom_bar));
		submitButton = ((Button) findViewById(R.id.submit_button));
		faceButton = ((ImageView) findViewById(R.id.face_button));
		pictureView = ((ImageView) findViewById(R.id.picture_view));
		contentEditText = ((EditText) findViewById(R.id.content_edit));
		counterView = ((TextView) findViewById(R.id.count_view));
		divider = findViewById(R.id.divider);
		bottomBar2 = (LinearLayout) findViewById(R.id.bottom_bar2);

		emojiSwitch = (ImageView) findViewById(R.id.emotion_button);

		boldLayout = (LinearLayout) findViewById(R.id.bold_layout);
		italicLayout = (LinearLayout) findViewById(R.id.italic_layout);
		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		faceLayout = (LinearLayout) findViewById(R.id.face_layout);
		atFriendLayout = (LinearLayout) findViewById(R.id.atfriend_layout);
		locationLayout = (LinearLayout) findViewById(R.id.location_layout);

		emoticonButton = (ImageView) findViewById(R.id.emoticon_button);
		emoticonButton.setOnClickListener(new ReplyEmoticonListener(this));

		// The watcher gets the draft key as it stands, while the restore below runs only when the
		// key is non-empty.
		contentEditText.addTextChangedListener(UiHelper.createDraftWatcher(activeContext,
				draftKey));
		if (!StringUtils.isEmpty(draftKey)) {
			UiHelper.restoreDraft(activeContext, contentEditText, draftKey);
		}

		backButton.setOnClickListener(UiHelper.createBackListener(this));
		pictureView.setOnLongClickListener(this.pictureLongListener);
		faceButton.setOnClickListener(faceListener);

		submitButton.setOnClickListener(submitListener);
		emojiSwitch.setOnClickListener(emojiListener);

		boldLayout.setOnClickListener(new ReplyBoldListener(this));

		italicLayout.setOnClickListener(new ReplyItalicListener(this));

		locationLayout.setOnClickListener(new ReplyLocationListener(this));

		atFriendLayout.setOnClickListener(new ReplyAtFriendListener(this));

		faceLayout.setOnClickListener(new ReplyFaceLayoutListener(this));

		photoLayout.setOnClickListener(new ReplyPhotoListener(this));

		contentEditText.setOnClickListener(new ReplyContentClickListener(this));

		String filePath = ((AppContext) getApplication())
				.getProperty(tempImageName);
		// The preview is shown only if the stored path is non-empty, the file exists and the
		// scaled decode returns a bitmap; tempImageFile is assigned only in that case.
		if (!StringUtils.isEmpty(filePath) && new File(filePath).exists()) {
			Bitmap bmpDefaultPic = BitmapUtils.loadScaledBitmap(filePath, 100, 100);
			if (bmpDefaultPic != null) {
				tempImageFile = new File(filePath);
				pictureView.setImageBitmap(bmpDefaultPic);
				pictureView.setVisibility(View.VISIBLE);
			}
		}

		// The grid starts at 1, and showEmojiPage lets other classes rebuild it from another
		// start.
		setupEmojiGrid(1);

		// The handler is created here on the UI thread and passed to the thread together with tid
		// and replyPid.
		PostDetailHandler detailHandler = new PostDetailHandler(this);
		new PostDetailThread(this, tid, replyPid, detailHandler).start();
	}

	@Override
	protected void onDestroy() {
		activeContext = null;
		super.onDestroy();
	}

	/**
	 * Static entry point that lets other classes in the package reach the private setupEmojiGrid.
	 */
	static void showEmojiPage(PostReplyActivity activity, int start) {
		activity.setupEmojiGrid(start);
	}

	/**
	 * Each call builds a new adapter, looks the grid up again and attaches a new item listener, so
	 * it is safe to call more than once.
	 */
	private void setupEmojiGrid(int start) {
		emojiAdapter = new EmojiAdapter(this, start);
		emojiGrid = (GridView) findViewById(R.id.emoji_grid);
		emojiGrid.setAdapter(emojiAdapter);
		emojiGrid.setOnItemClickListener(new ReplyEmojiItemClickListener(this));
	}

	// Marks the panel as open, so the toggle closes it and brings the keyboard back
	static void closePanelAndShowKeyboard(PostReplyActivity activity) {
		activity.emojiSwitch.setTag(Integer.valueOf(1));
		activity.togglePanel();
	}

	private View.OnClickListener emojiListener = new ReplyEmojiSwitchListener(this);

	/**
	 * Restores the unselected icon for the current day or night mode and clears the tag, which
	 * togglePanel reads as the panel being closed.
	 */
	final void hidePanel() {
		if (appContext.isNightMode())
			emojiSwitch.setImageResource(R.drawable.category_neutral_dark);
		else
			emojiSwitch.setImageResource(R.drawable.category_neutral_light);
		emojiSwitch.setTag(null);
		emojiGrid.setVisibility(View.GONE);
		panelLayout.setVisibility(View.GONE);
	}

	/**
	 * A null tag means the panel is closed, so this hides the keyboard, shows the selected icon,
	 * sets the tag to 1 and shows the grid and panel. Any non-null tag takes the other branch,
	 * which asks for the keyboard and then closes the panel through hidePanel.
	 */
	final void togglePanel() {
		if (emojiSwitch.getTag() == null) {
			inputMethodManager.hideSoftInputFromWindow(
					contentEditText.getWindowToken(), 0);

			if (appContext.isNightMode())

				emojiSwitch
						.setImageResource(R.drawable.category_neutral_dark_selected);
			else
				emojiSwitch
						.setImageResource(R.drawable.category_neutral_light_selected);
			emojiSwitch.setTag(Integer.valueOf(1));
			emojiGrid.setVisibility(View.VISIBLE);
			panelLayout.setVisibility(View.VISIBLE);
		} else {
			inputMethodManager.showSoftInput(contentEditText, 0);
			hidePanel();
		}
	}

	private View.OnClickListener faceListener = new ReplyFaceListener(this);

	public final void showChoiceDialog(CharSequence[] chItems) {
		new AlertDialog.Builder(this).setTitle(R.string.select_picture_source)

		// 设置图标
		.setIcon(android.R.drawable.ic_dialog_info)

		.setItems(chItems, new PictureSourceListener(this)).create().show();
	}

	private View.OnClickListener submitListener = new ReplySubmitListener(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		// Codes 0 and 1 are the two picture sources; the picture is processed on
		// PictureProcessThread and the result goes to PictureLoadedHandler.
		if ((requestCode == 0) || (requestCode == 1)) {

			PictureLoadedHandler handler = new PictureLoadedHandler(this);
			new PictureProcessThread(this, requestCode, data, handler).start();
		} else if (requestCode == 33) {
			// Code 33 carries the friend map under "selectedFriends", and
			// AppContext.formatMentions turns it into the text to insert.
			HashMap selectedMap = (HashMap) data
					.getSerializableExtra("selectedFriends");
			String selectedFriendsNames = AppContext.formatMentions(selectedMap);

			// Inserting at getSelectionStart adds the text at the cursor, or at the start of a
			// selection, without removing any selected text.
			contentEditText.getText().insert(contentEditText.getSelectionStart(), selectedFriendsNames);
		}
	}

	private View.OnLongClickListener pictureLongListener = new ReplyPictureLongClickListener(this);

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

	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().styleBackButton(backButton);
		ThemeManager.getInstance().styleBackButton(submitButton);
		ThemeManager.getInstance().applyStyle(activeContext, submitButton);
		ThemeManager.getInstance().applyBackground(activeContext, counterView);
		ThemeManager.getInstance().applyStyle(activeContext, counterView);
		ThemeManager.getInstance().applyDivider(activeContext, divider);
		ThemeManager.getInstance().themeTopBar(activeContext, findViewById(R.id.top_bar));
		ThemeManager.getInstance().applyBackground(activeContext, findViewById(R.id.content_bar));
		ThemeManager.getInstance().themeEditText(activeContext, contentEditText);
		ThemeManager.getInstance().styleBackButton(faceButton);
		ThemeManager.getInstance().styleBackButton(emojiSwitch);
		ThemeManager.getInstance().styleBackButton(emoticonButton);
	}

}
