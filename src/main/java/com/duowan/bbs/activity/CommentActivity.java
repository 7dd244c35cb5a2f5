/*
 * Shows one forum reply as a list header above its comments, with a bar for writing a new comment.
 * The Reply comes from the reply intent extra, and its author, time, floor, level icon, quote and
 * BBCode-cleaned content fill the header. Comments load on background threads whose results go to
 * a CommentListHandler holding this activity, and the items list is shared with
 * CommentListAdapter. Package-private fields such as inputEditText are read by SendClickListener.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.duowan.bbs.util.AvatarUrl;
import android.text.Html;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.CommentListAdapter;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.model.Comment;
import com.duowan.bbs.model.Reply;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentActivity extends BaseActivity {
	/**
	 * This is the same list object that is passed to CommentListAdapter in onCreate.
	 */
	ArrayList items = new ArrayList();
	PullToRefreshListView pullToRefreshListView;
	ListView listView;
	View headerView, sendView;

	int pageNo = 1, postId, threadId, userId;
	/**
	 * Type code passed to loadPosts for the first page load in onCreate.
	 */
	private final int firstType = 1;
	private final int secondType = 2;
	
	int colorTheme;
	CommentListAdapter adapter;
	AppContext appContext;
	InputMethodManager inputMethodManager;
	EditText inputEditText;
	boolean threadClosed;
	private TextView authorName, timeText, floorText, quoteText, contentText;

	private ImageView avatar, levelIcon;
	private ImageView backButton;
	private View titleBar, headerBar, replyBar;
	
	private String smallAvatarUrl;
	private Reply reply;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "comment"); 

		appContext = AppContext.getInstance();
		colorTheme = appContext.getColorTheme();

		context = this;
		
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		titleBar = findViewById(R.id.title_bar);
		headerView = getLayoutInflater().inflate(R.layout.header, null);

		headerBar = headerView.findViewById(R.id.header_bar);
		avatar = (ImageView) headerView.findViewById(R.id.avatar);
		authorName = (TextView) headerView.findViewById(R.id.authorName);
		floorText = (TextView) headerView.findViewById(R.id.floorText);
		timeText = (TextView) headerView.findViewById(R.id.timeText);
		contentText = (TextView) headerView.findViewById(R.id.contentText);
		quoteText = (TextView) headerView.findViewById(R.id.quoteText);
		levelIcon = (ImageView) headerView.findViewById(R.id.levelIcon);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView = pullToRefreshListView.getRefreshableView();
		
		// Any touch on the list hides the keyboard. Returning false leaves scrolling and item
		// clicks to the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				return false;
			}
		});
		
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listView.addHeaderView(headerView);

		replyBar = findViewById(R.id.reply_bar);
		inputEditText = (EditText) findViewById(R.id.reply_content);
		sendView = findViewById(R.id.send);
		
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		
		Intent intent = getIntent();
		// When the screen is opened from a reply button, the keyboard is shown after 100 ms, once
		// the window has had a chance to attach. Otherwise the keyboard is kept hidden.
		if (intent.getStringExtra("from") != null
				&& intent.getStringExtra("from").equals("button_click")) {
			new Handler().postDelayed(new ShowKeyboardRunnable(this), 100);
		} else {
			inputMethodManager.hideSoftInputFromWindow(
					inputEditText.getWindowToken(), 0);
		}

		threadClosed = intent.getBooleanExtra("isThreadClosed", false); 
		if (threadClosed) {
			replyBar.setVisibility(View.GONE);
		}

		// The reply extra is required: without it the next line throws a NullPointerException.
		reply = (Reply) intent.getSerializableExtra("reply");
		postId = reply.getPid();
		threadId = reply.getTid();
		userId = reply.getAuthorId();
		
		if(appContext.isLoadImage()){
			smallAvatarUrl = AvatarUrl.build(userId, "small");
			ImageLoader.getInstance().displayImage(smallAvatarUrl, avatar);
			UiHelper.bindUserAvatar(this, avatar, userId);
		}

		authorName.setText(reply.getAuthor());
		timeText.setText(reply.getTime());
		floorText.setText(reply.getFloor()); // 设置楼层

		// The thread starter's floor label gets its own background, white text, and 楼主 in place of
		// the floor text.
		if (reply.isThreadStarter()) {
			floorText.setBackgroundResource(R.drawable.reply_floor_lz_bg);
			floorText.setTextColor(getResources().getColor(R.color.color_white));
			floorText.setText("楼主"); // 设置楼层			
			
		}

		if (reply.getLevel() != null) {
			// The level must be numeric text, since parseInt runs outside the try. Levels 1 to 15
			// map to drawables by name through reflection, for example 3 becomes R.drawable.p3,
			// and for a static field getInt ignores its argument. Other levels leave the icon as
			// it is.
			int levelPic = Integer.parseInt(reply.getLevel());
			if ( levelPic > 0 && levelPic <= 15) {
				String picName = "p"+ levelPic;
				try {
					Field field;
					
					field = com.duowan.bbs.R.drawable.class.getField(picName);
					levelIcon.setImageResource(field.getInt(field));
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
		
		String quoteContent = intent.getStringExtra("replyQuoteContent");
		// The quote line keeps its layout visibility unless a non-empty quote is passed.
		if (quoteContent != null && !quoteContent.equals("")) {			
			quoteText.setText(intent.getStringExtra("replyQuoteContent"));
			quoteText.setVisibility(View.VISIBLE);
		}
		
		String content = intent.getStringExtra("replyContent");
		// replyContent must not be null, because stripBbcode trims it first.
		contentText.setText(Html.fromHtml(stripBbcode(content)));	
		
		adapter = new CommentListAdapter(this, items);
		listView.setAdapter(adapter);
        // 第一次加载
        final Handler commentListHandler = new CommentListHandler(this);
        // Loads the first page, using the same handler that the pull-to-refresh listener uses.
        loadPosts(threadId, postId, 1, commentListHandler, firstType);
		pullToRefreshListView
				.setOnRefreshListener(new CommentRefreshListener(this, commentListHandler));
		
		sendView.setOnClickListener(new SendClickListener(this));
		listView.setOnItemClickListener(new CommentItemClickListener(this));
	}

	/**
	 * Starts a CommentTaskThread that runs the post on its own thread and is passed the handler
	 * for the result.
	 */
	static void startCommentTask(CommentActivity activity, Comment comment, Handler handler, int type) {
		new CommentTaskThread(activity, comment, type, handler).start();
	}

	/**
	 * Starts a thread that fetches one page of comments for this reply, with the type passed along
	 * with the page number.
	 */
	final void loadPosts(int threadId, int postId, int pageNo, Handler handler, int type) {
		new LoadCommentsThread(this, threadId,
				postId, pageNo, type, handler).start();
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
	
	/**
	 * 去除BBCode
	 */
	private static String stripBbcode(String message) {
		// Turns forum BBCode into the small HTML subset that Html.fromHtml reads. Layout tags are
		// dropped, [u] and [b] become HTML tags, [td] becomes a space, and newlines are removed.
		String bbCodeRegex = "";
		message = message.trim()
				.replaceAll("(?i)\\[color[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/color\\]", "")
				.replaceAll("(?i)\\[backcolor[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/backcolor\\]", "")
				.replaceAll("(?i)\\[align[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/align\\]", "")
				.replaceAll("(?i)\\[table[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/table\\]", "")
				.replaceAll("(?i)\\[tr[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/tr\\]", "")
				.replaceAll("(?i)\\[td[^\\]]*\\]", " ")
				.replaceAll("(?i)\\[/td\\]", "")
				.replaceAll("(?i)\\[font[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/font\\]", "")
				.replaceAll("(?i)\\[p[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/p\\]", "")
				.replaceAll("(?i)\\[u\\]", "<u>")
				.replaceAll("(?i)\\[/u\\]", "</u>")
				.replaceAll("(?i)\\[size[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/size\\]", "")
				.replaceAll("(?i)\\[size[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/size\\]", "")
				.replaceAll("(?i)\\[b\\]", "<b>")
				.replaceAll("(?i)\\[/b\\]", "</b>")
				.replaceAll("(?i)\\[hr\\]", "")
				.replaceAll("(?i)\\[lol[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/lol\\]", "")
				.replaceAll("(?i)\\[list[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/list\\]*\\]", "")
				.replaceAll("(?i)\\[intent[^\\]]*\\]", "")
				.replaceAll("(?i)\\[/intent\\]*\\]", "")
				.replaceAll("(?i)\\[hr\\]", "")
				.replaceAll("(?i)\\n", "");

		// Media, flash and audio blocks become links; for example, [media]clip[/media] becomes
		// <br/><a href="clip">查看视频</a><br/>. Each matched text is replaced everywhere it occurs in
		// the message.
		bbCodeRegex = "\\[media[^\\]]*\\](.*?)\\[/media\\]\\]*";		
		Pattern pattern = Pattern.compile(bbCodeRegex, Pattern.DOTALL);
		Matcher match_vid = pattern.matcher(message);
				
		bbCodeRegex = "\\[flash[^\\]]*\\](.*?)\\[/flash\\]\\]*";
		pattern = Pattern.compile(bbCodeRegex, Pattern.DOTALL);
		Matcher match_flash = pattern.matcher(message);
	
		bbCodeRegex = "\\[audio[^\\]]*\\](.*?)\\[/audio\\]\\]*";
		pattern = Pattern.compile(bbCodeRegex, Pattern.DOTALL);
		Matcher matchAudio = pattern.matcher(message);
			
		while (match_vid.find()) {
			String videoUrl = match_vid.group(1);
			if (videoUrl != null) {
				String videoLink = "<br/>" + "<a href=\""+videoUrl+"\">查看视频</a>" + "<br/>";
				message = message.replace(match_vid.group(), videoLink);
			}
		}
		while (match_flash.find()) {
			String flashUrl = match_flash.group(1);
			if (flashUrl != null) {
				String flashLink = "<br/>" + "<a href=\""+flashUrl+"\">查看视频</a>" + "<br/>";
				message = message.replace(match_flash.group(), flashLink);
			}
		}
		while (matchAudio.find()) {
			String audioUrl = matchAudio.group(1);
			if (audioUrl != null) {
				String audioLink = "<br/>" + "<a href=\""+audioUrl+"\">查看音频</a>" + "<br/>";
				message = message.replace(matchAudio.group(), audioLink);
			}
		}

		// Next, edit notes are removed and [i] becomes HTML italics. Smile, img, attach and quote
		// blocks are dropped with their contents, and url tags keep only their text when that text
		// has no [: [url=a]b[/url] gives b, and [url]a[/url] gives a.
		message = removeEditNote(message)
				.replaceAll("\\[i]", "<i>")
				.replaceAll("\\[/i\\]", "</i>")
				.replaceAll("\\[smile*\\].*?\\[/smile\\]", "")
				.replaceAll("\\[img*\\].*?\\[/img\\]", "")
				.replaceAll("\\[attach*\\].*?\\[/attach\\]", "")
				.replaceAll("\\[quote*\\].*?\\[/quote\\]", "")
				.replaceAll("\\[url=(.*?)\\]([^\\[]+)\\[/url\\]", "$2")
				.replaceAll("\\[url\\]([^\\[]+)\\[/url\\]", "$1").trim();

		return message;
	}
	
	/**
	 * 去除编辑标记
	 */
	private static String removeEditNote(String message) {
		// Matches the edit stamp 本帖最后由 name 于 time 编辑 inside [i] or [i=s], with a name of 1 to 80
		// characters and a time of 8 to 20. DOTALL lets those spans cross line breaks.
		String bbCodeRegex = "\\[*"
				+ "\\[i(=s)*\\]"
				+ " 本帖最后由 .{1,80} 于 .{8,20} 编辑"
				+ " \\[/i\\]\\]*";
		Pattern pattern = Pattern.compile(bbCodeRegex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(message);

		// Each found stamp is removed everywhere it occurs, and the result then goes through
		// StringUtils.trimTag with <br/>.
		while (matcher.find()) {
			String modNote = matcher.group();
			message = message.replace(modNote, "");
		}

		return StringUtils.trimTag(message, "<br/>");
	}
	
	@Override
	public final void applyTheme() {
		// Runs from BaseActivity.onResume when the theme must be applied, restyling the header,
		// texts, title bar, list, reply input and send button.
		ThemeManager.getInstance().styleBackButton(backButton);
		ThemeManager.getInstance().applyBackground(context, headerBar);
		ThemeManager.getInstance().applyStyle(context, authorName);
		ThemeManager.getInstance().applyStyle(context, floorText);
		ThemeManager.getInstance().applyStyle(context, timeText);
		ThemeManager.getInstance().applyStyle(context, contentText);
		ThemeManager.getInstance().applyStyle(context, quoteText);
		ThemeManager.getInstance().styleBackButton(quoteText);
		ThemeManager.getInstance().applyBackground(context, titleBar);
		ThemeManager.getInstance().applyBackground(context, pullToRefreshListView);
		ThemeManager.getInstance().applyBackground(context, inputEditText);
		ThemeManager.getInstance().applyBackground(context, sendView);
		ThemeManager.getInstance().styleBackButton(sendView);
		ThemeManager.getInstance().styleBackButton(replyBar);
		ThemeManager.getInstance().styleBackButton(inputEditText);
	}

	
	/** The send button: the comment typed goes to the post. */
	static class SendClickListener implements View.OnClickListener {

		/**
		 * The activity whose input field is read and which the comment task receives.
		 */
		private final CommentActivity a;

		SendClickListener(CommentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The text is trimmed, so input made only of spaces counts as empty and shows a toast
			// instead of posting.
			String text = a.inputEditText.getText().toString().trim();
			if (text.isEmpty()) {
				UiHelper.showToast(a, "请输入内容");
				return;
			}
			// Each send gets a new CommentListHandler for this activity and passes type 1.
			startCommentTask(a, new Comment(text), new CommentListHandler(a), 1);
		}
	}
}
