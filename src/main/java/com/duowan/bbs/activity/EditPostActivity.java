/*
 * Builds the screen for writing or editing a post. onCreate reads the thread, post, type and forum
 * ids and any quoted text from the launching Intent, binds the views, and passes clicks to
 * separate listener classes that each receive this activity. A draft key built from the thread id
 * goes to a text watcher that stores content as it is typed, and an image path saved earlier under
 * tempImageKey is reloaded as a preview. Thread types and picked images load on background
 * threads, which report back through handlers. The emoji panel and the soft keyboard take turns,
 * and the tag on the toggle view records which one is showing.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.EmojiAdapter;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.model.Attachment;
import com.duowan.bbs.model.PostDraft;
import com.duowan.bbs.common.BitmapUtils;
import com.duowan.bbs.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 撰写或编辑帖子的 Activity
 */
public class EditPostActivity extends BaseActivity {

	// 左上角图标，可以关闭当前 Activity
	private ImageView backButton;
	AppContext app;
	/**
	 * Static reference to the current instance, assigned in onCreate and set back to null in
	 * onDestroy; applyTheme passes it to ThemeManager wherever a Context is needed.
	 */
	public static Context context;
	// 提交
	Button submitButton;
	// 图片预览
	ImageView imagePreview;

	// 表情栏开关
	private View.OnClickListener emojiToggleListener = new EmojiToggleListener(this);

	// 绑定布局
	FrameLayout contentFrame;
	LinearLayout inputLayout;
	EditText contentEdit;
	ImageView insertImageButton;
	ImageView emojiToggle;
	private ImageView faceButton;
	private LinearLayout fontLayout;
	private LinearLayout colorLayout;
	private LinearLayout mentionLayout;
	private LinearLayout cameraLayout;
	private LinearLayout albumLayout;
	private LinearLayout tagLayout;
	LinearLayout emojiPanel;
	TextView statusText;
	Spinner typeSpinner;
	// 主题内容
	EditText titleEdit;
	/**
	 * Static like context and on the same lifecycle: assigned in onCreate and nulled in onDestroy.
	 */
	public static LinearLayout editableContentLayout;
	// 头布局
	private View headerView;
	// 尾布局
	private View footerView;
	// 预览的图片文件
	File imageFile;
	// 暂存的上一张图片
	String tempImageKey = "temp_image";
	// 暂存编辑帖子内容的key
	String draftKey;
	PostDraft draft;
	// 表情列表
	GridView emojiGrid;
	EmojiAdapter emojiAdapter;
	// 附件对象
	Attachment attachment;
	// 对软键盘的控制
	InputMethodManager inputManager;
	// 分类型Id
	int typeId;
	String cachePath;
	String tempPath;
	// 回复的帖子id
	int postId;
	/**
	 * Quoted reply text from the "quotemessage" extra; it is null when the Intent carries no
	 * quote.
	 */
	String quoteMessage;
	String author;
	int forumId;
	int threadId;
	int count;
	// 引用的回复中的原标题
	String origSubject;
	String content;
	String subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟统计
		MobclickAgent.setDebugMode(false);
		// Records an analytics event named "EditPost" each time the screen is created.
		MobclickAgent.onEvent(this, "EditPost");

		// The layout must be set before the findViewById calls below, or they would return null.
		setContentView(R.layout.editpost_main);

		app = (AppContext) getApplication();
		// Kept for toggleEmojiPanel, which hides or shows the soft keyboard against contentEdit.
		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		Intent intent = getIntent();
		// 引用回复的内容
		quoteMessage = intent.getStringExtra("quotemessage");
		// 引用的回复中的原标题
		origSubject = intent.getStringExtra("origsubject");
		// Missing int extras default to 0, which the draft key check below treats as having no
		// thread.
		threadId = intent.getIntExtra("tid", 0);
		postId = intent.getIntExtra("pid", 0);
		typeId = intent.getIntExtra("typeid", 0);
		forumId = intent.getIntExtra("fid", 0);

		context = this;
		// 设置暂存内容的key
		if (threadId > 0) {
			// Only a positive thread id gets a key, so tid 123 gives "temp_edit_post_content_123";
			// otherwise draftKey stays null, and the draft watcher receives that null.
			draftKey = "temp_edit_post_content_" + threadId;
		}
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		backButton = (ImageView) findViewById(R.id.editpost_back_btn);
		titleEdit = (EditText) findViewById(R.id.title_edit);
		editableContentLayout = (LinearLayout) findViewById(R.id.editable_content_edit);
		inputLayout = (LinearLayout) findViewById(R.id.input_layout);
		submitButton = (Button) findViewById(R.id.submit_btn);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		insertImageButton = (ImageView) findViewById(R.id.insert_image);
		imagePreview = (ImageView) findViewById(R.id.image_preview);
		emojiToggle = (ImageView) findViewById(R.id.emoji_toggle);
		fontLayout = (LinearLayout) findViewById(R.id.font_layout);
		colorLayout = (LinearLayout) findViewById(R.id.color_layout);
		mentionLayout = (LinearLayout) findViewById(R.id.mention_layout);
		cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
		albumLayout = (LinearLayout) findViewById(R.id.album_layout);
		tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
		emojiPanel = (LinearLayout) findViewById(R.id.emoji_panel);
		typeSpinner = (Spinner) findViewById(R.id.forumtype_spinner);
		statusText = (TextView) findViewById(R.id.status_text);
		headerView = findViewById(R.id.input_form_header);
		footerView = findViewById(R.id.input_form_footer);
		faceButton = (ImageView) findViewById(R.id.edit_face);
		// The face button shares one listener instance with emojiToggle, so both act on the same
		// panel.
		faceButton.setOnClickListener(emojiToggleListener);

		// 设置监听器，在内容改变时暂存内容
		contentEdit.addTextChangedListener(UiHelper.createDraftWatcher(this, draftKey));
		// 关闭当前 Activity
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		// 长按预览区域弹出菜单
		imagePreview.setOnLongClickListener(imageLongClickListener);
		// 选择图片插入
		insertImageButton.setOnClickListener(insertImageListener);
		// 发帖提交事件
		submitButton.setOnClickListener(submitListener);
		// 表情图标开关事件
		emojiToggle.setOnClickListener(emojiToggleListener);

		fontLayout.setOnClickListener(new FontLayoutListener(this));
		colorLayout.setOnClickListener(new ColorLayoutListener(this));

		tagLayout.setOnClickListener(new TagLayoutListener(this));
		albumLayout.setOnClickListener(new AlbumLayoutListener(this));
		cameraLayout.setOnClickListener(new CameraLayoutListener(this));
		mentionLayout.setOnClickListener(new MentionLayoutListener(this));
		// 初始化图片预览控件，如果之前有上传预览的图片，进行预览的显示
		String path = ((AppContext) getApplication()).getProperty(tempImageKey);
		// A preview is restored only when a path was saved and decoding it gives a bitmap; if
		// decoding returns null, the preview keeps its layout visibility and imageFile stays null.
		if (!StringUtils.isEmpty(path)) {
			// Loaded with 100 and 100 as the size arguments because only a small thumbnail is
			// shown.
			Bitmap bitmap = BitmapUtils.loadScaledBitmap(path, 100, 100);
			if (bitmap != null) {
				// imageFile is set only after a successful decode, so it always refers to the
				// image being previewed.
				imageFile = new File(path);
				imagePreview.setImageBitmap(bitmap);
				imagePreview.setVisibility(View.VISIBLE);
			}
		}

		ThreadTypeHandler typeHandler = new ThreadTypeHandler(this);
		// Thread types load off the main thread; the loader gets the handler it reports back to.
		new ThreadTypeLoader(this, typeHandler).start();
		// 加载表情
		setupEmojiGrid(1);
	}

	@Override
	protected void onDestroy() {
		// Clears the static references so they no longer point at the destroyed activity and its
		// view tree.
		context = null;
		editableContentLayout = null;
		super.onDestroy();
	}

	/**
	 * 提交发帖内容
	 */
	private View.OnClickListener submitListener = new SubmitPostListener(this);

	/**
	 * Static entry point that lets other classes in the package switch the emoji grid to another
	 * page without access to the private setupEmojiGrid.
	 */
	static void loadEmojiPage(EditPostActivity activity, int page) {
		activity.setupEmojiGrid(page);
	}

	/**
	 * 绑定表情列表
	 * 
	 * @param page
	 */
	private void setupEmojiGrid(int page) {
		// Each call builds a new adapter for the requested page and replaces the old one, together
		// with a new item click listener.
		emojiAdapter = new EmojiAdapter(this, page);
		emojiGrid = (GridView) findViewById(R.id.emoji_grid_view);
		emojiGrid.setAdapter(emojiAdapter);
		emojiGrid.setOnItemClickListener(new EmojiItemClickListener(this));
	}

	/**
	 * 隐藏表情栏
	 */
	final void hideEmojiPanel() {
		// 收起表情栏
		emojiToggle.setImageResource(R.drawable.biz_post_emotion_button_bg);
		// toggleEmojiPanel reads a null tag as "panel closed", so clearing it here makes the next
		// toggle open the panel again.
		emojiToggle.setTag(null);
		emojiGrid.setVisibility(View.GONE);
		emojiPanel.setVisibility(View.GONE);
	}

	/**
	 * 切换表情栏与软键盘
	 */
	static void toggleEmojiPanel(EditPostActivity activity) {
		// A null tag means the keyboard is active: the keyboard is hidden, the icon switches to
		// the keyboard image, and the grid and panel are shown, with tag 1 marking the panel as
		// open. Otherwise the keyboard is shown and hideEmojiPanel closes the panel and resets the
		// tag.
		if (activity.emojiToggle.getTag() == null) {
			activity.inputManager.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
			activity.emojiToggle.setImageResource(R.drawable.biz_post_keyboard_button_bg);
			activity.emojiToggle.setTag(Integer.valueOf(1));
			activity.emojiGrid.setVisibility(View.VISIBLE);
			activity.emojiPanel.setVisibility(View.VISIBLE);
		} else {
			activity.inputManager.showSoftInput(activity.contentEdit, 0);
			activity.hideEmojiPanel();
		}
	}

	/**
	 * 插入图片的事件监听
	 */
	private View.OnClickListener insertImageListener = new InsertImageListener(this);
	/**
	 * 图片上传预览控件上面长按的菜单事件
	 */
	private View.OnLongClickListener imageLongClickListener = new ImagePreviewLongClickListener(this);

	/**
	 * 弹出列表对话框，供用户选择
	 * 
	 * @param items
	 */
	public final void showItemDialog(CharSequence[] items) {
		// The selected item is handled by AttachmentItemListener, which is given this activity.
		new AlertDialog.Builder(this)
				.setTitle(R.string.attachment_select)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(items, new AttachmentItemListener(this)).create()
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0 || requestCode == 1) {// 获取从相册或拍取的图片并显示
				ImageResultHandler preHandler = new ImageResultHandler(this);
				// Decoding the picked or captured image runs on a separate thread, and the handler
				// receives the result.
				new ImageResultLoader(this, requestCode, data, preHandler).start();
			} else if (requestCode == 33) {// 选择提到的用户
				// The picker returns the chosen users as a serialized map under "selectedFriends",
				// and AppContext.formatMentions turns that map into the text that is inserted.
				HashMap queryMap = (HashMap) data
						.getSerializableExtra("selectedFriends");
				String friends = AppContext.formatMentions(queryMap);
				// The text is inserted at the selection start, so any text after the cursor is
				// kept rather than replaced.
				contentEdit.getText().insert(contentEdit.getSelectionStart(),
						friends);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause so that analytics can time each visible
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public final void applyTheme() {
		// Restyles the back and submit buttons, the text fields, the header, the footer and the
		// toolbar icons from the current ThemeManager instance.
		ThemeManager.getInstance().styleBackButton(backButton);
		ThemeManager.getInstance().themeButtonBackground(submitButton);
		ThemeManager.getInstance().applyStyle(context, submitButton);
		ThemeManager.getInstance().styleEditText(statusText);
		ThemeManager.getInstance().styleEditText(titleEdit);
		ThemeManager.getInstance().applyBackground(context, headerView);
		ThemeManager.getInstance().applyStyle(context, titleEdit);
		ThemeManager.getInstance().applyStyle(context, statusText);
		ThemeManager.getInstance().applyStyle(context, contentEdit);
		ThemeManager.getInstance().applyBackground(context, footerView);
		ThemeManager.getInstance().applyBackground(context, findViewById(R.id.editpost_layout));

		ThemeManager.getInstance().styleBackButton(insertImageButton);
		ThemeManager.getInstance().styleBackButton(emojiToggle);
		ThemeManager.getInstance().styleBackButton(faceButton);
	}
}
