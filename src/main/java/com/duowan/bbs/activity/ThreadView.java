/*
 * Shows one forum thread as a pull-to-refresh list of posts, with a quick-reply panel, a page jump
 * box and a popup menu. onCreate reads the thread id "tid" and the optional post id "pid" from the
 * intent. It then wires the buttons and the list to small listener classes that each hold this
 * activity, and calls loadThread for page 1. loadThread runs ThreadLoadThread off the UI thread
 * and hands its results to loadHandler. The package-visible fields (page numbers, menu flags,
 * reply text, postList) are the state those listener and handler classes share. onActivityResult
 * feeds picked images, a friend selection or a reload back into the page.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.util.DensityUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帖子详细查看页 View for viewing a thread.
 */
public class ThreadView extends BaseActivity
{

  Button sendButton;
  InputMethodManager inputMethodManager;
  View headerView;
  PullToRefreshListView refreshListView;
  LinearLayout topBar;
  LinearLayout bottomBar;
  private ImageView shareButton;
  LinearLayout pageBar;
  AppContext appContext;
  /**
   * Checked state of the third popup menu option; showMoreMenu shows its check mark from this flag
   * and hands the mark to ThreadMenuOptionThreeClickListener.
   */
  boolean menuOptionThreeChecked;
  private ImageView jumpButton;
  /**
   * Set by ThreadItemClickListener to the tapped post's author and message wrapped in [quote] and
   * [/quote] tags.
   */
  String quoteText;
  /**
   * Holds the last popup built by showMoreMenu, so code outside that method can reach it; each
   * call of showMoreMenu replaces it.
   */
  PopupWindow menuPopup;
  boolean isReplying;
  View bottomPanel;
  private String fontSize;
  private boolean nightMode;
  private ImageView faceButton;
  ImageView imageButton;
  String replyText;
  File tempFile;
  String imagePath;
  public TextView titleText;
  String imageName;
  private LinearLayout authorBar;
  private View headerFooter;
  private View rootView;
  TextView sortText;
  TextView forumText;
  String threadAuthor;
  String threadSubject;
  int replyCount;
  TextView dateText;
  public Handler loadHandler;
  /**
   * Copied from threadId in onCreate just before the first load; the first loadThread call uses
   * this value.
   */
  public int currentThreadId;
  public int selectedPage;
  /**
   * Target post from the intent extra "pid"; 0 when the extra is absent.
   */
  public int postId;
  /**
   * True only when postId is positive. It is passed to loadThread as findPost, so a first load
   * with pid 0 does not ask for a post search.
   */
  public boolean hasPostId;
  private RelativeLayout titleBar;
  Context context;
  private LinearLayout contentLayout;
  private ImageView backButton;
  TextView authorNameText;
  ListView listView;
  ThreadPostAdapter postAdapter;
  View footerView;
  TextView footerText;
  ProgressBar footerProgress;
  int postCount;
  int threadId;
  /** The thread's forum and author, as the last load answered them. */
  int forumId;
  int threadAuthorId;
  /**
   * Not assigned before the adapter is built in onCreate, so the adapter receives the int default
   * 0.
   */
  int loadMode;
  ViewSwitcher viewSwitcher;
  TextView pageJumpText;
  EditText replyEditText;
  /**
   * The same list object is given to ThreadPostAdapter, and ArrayAdapter reads rows straight from
   * it; changes here show once the adapter is told its data changed.
   */
  List postList = new ArrayList<>();
  /**
   * Pages are 1-based. onCreate loads page 1, and the default branch of onActivityResult resets
   * this to 1.
   */
  public int currentPage = 1;
  /**
   * Check marks of the first two popup menu options; showMoreMenu shows each mark only while its
   * flag is true.
   */
  boolean authorOnlyChecked = false;
  boolean showAllChecked = false;
  int selectedIndex = 0;
  /**
   * Upper bound shown in the page jump hint; while it keeps its start value the hint reads [1-1].
   */
  public int maxPage = 1;
  boolean isLoading = false;
  public int sortMode = 1;
  String tempImageDir = "temp_image";
  boolean firstLoad = true;
  /**
   * These listeners are built with this activity during construction, before onCreate runs;
   * onCreate attaches them to their views.
   */
  private View.OnClickListener sendClickListener = new ThreadSendClickListener(this);
  private View.OnClickListener imageClickListener = new ThreadImageClickListener(this);
  private View.OnLongClickListener imageLongClickListener = new ThreadImageLongClickListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The inflated root is kept in rootView so applyTheme can restyle the whole page background.
    rootView = LayoutInflater.from(this).inflate(R.layout.thread_view, null);
    setContentView(rootView);
    appContext = (AppContext) getApplication();
    context = this;

    MobclickAgent.setDebugMode(false);
    MobclickAgent.onEvent(this, "帖子详细页");

    // Night mode and font size are read once here, at creation.
    nightMode = appContext.isNightMode();
    fontSize = appContext.getFontSize();

    // Missing extras default to 0. For example, tid 5 with no pid gives postId 0 and hasPostId
    // false, so the first load asks for page 1 of thread 5 without a post search.
    threadId = getIntent().getIntExtra("tid", 0);
    postId = getIntent().getIntExtra("pid", 0);
    if (postId > 0) {
      hasPostId = true;
    }

    topBar = (LinearLayout) findViewById(R.id.thread_bar_top);
    bottomBar = (LinearLayout) findViewById(R.id.thread_bar_bottom);
    pageBar = (LinearLayout) findViewById(R.id.thread_bar_page);
    titleBar = (RelativeLayout) findViewById(R.id.left_top_bar);
    contentLayout = (LinearLayout) findViewById(R.id.thread_view_relative_layout);
    backButton = (ImageView) findViewById(R.id.back_button);
    titleText = (TextView) findViewById(R.id.thread_top_title_text);
    shareButton = (ImageView) findViewById(R.id.thread_share_button);

    backButton.setOnClickListener(new ThreadBackClickListener(this));

    inputMethodManager = ((InputMethodManager) this
        .getSystemService(Context.INPUT_METHOD_SERVICE));

    bottomPanel = findViewById(R.id.reply_panel_bar);
    viewSwitcher = (ViewSwitcher) findViewById(R.id.panel_view_switcher);
    jumpButton = (ImageView) findViewById(R.id.goto_page_button);
    sendButton = (Button) findViewById(R.id.thread_send_button);
    pageJumpText = (TextView) findViewById(R.id.page_jump_view);
    pageJumpText.setOnClickListener(new ThreadPageJumpClickListener(this));

    faceButton = (ImageView) findViewById(R.id.smileySelectButton);
    faceButton.setOnClickListener(new ThreadFaceClickListener(this));

    imageButton = (ImageView) findViewById(R.id.imageSelectButton);
    imageButton.setOnClickListener(imageClickListener);
    imageButton.setOnLongClickListener(imageLongClickListener);
    replyEditText = (EditText) findViewById(R.id.replyEditText);
    replyEditText.setOnFocusChangeListener(new ThreadReplyFocusListener(this));

    jumpButton.setOnClickListener(new ThreadJumpButtonClickListener(this));
    titleText.setOnClickListener(new ThreadTitleClickListener(this));
    shareButton.setOnClickListener(new ThreadShareClickListener(this));

    sendButton.setOnClickListener(sendClickListener);

    replyEditText.setOnKeyListener(new ThreadReplyKeyListener(this));

    headerView = getLayoutInflater().inflate(R.layout.thread_view_header,
        null);
    footerView = getLayoutInflater().inflate(R.layout.listview_footer,
        null);
    footerText = (TextView) footerView.findViewById(R.id.listview_footer_text);
    footerProgress = (ProgressBar) footerView
        .findViewById(R.id.listview_footer_progress);

    refreshListView = (PullToRefreshListView) findViewById(R.id.plist);

    // Header, scroll, touch and item listeners go on the inner ListView; refresh events go on the
    // PullToRefreshListView wrapper.
    listView = (ListView) refreshListView.getRefreshableView();

    listView.setOnTouchListener(new ThreadListTouchListener(this));

    // Image loading continues while the finger drags (pauseOnScroll false) and pauses only during
    // a fling (pauseOnFling true).
    listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(com.nostra13.universalimageloader.core.ImageLoader.getInstance(), false, true));
    listView.setVerticalScrollBarEnabled(false);
    listView.setFastScrollEnabled(true);

    // Built before the header is attached; it wraps postList, so the list starts empty.
    postAdapter = new ThreadPostAdapter(this, postList, loadMode,
        threadId, refreshListView, this);

    authorBar = (LinearLayout) headerView.findViewById(R.id.thread_author_bar);
    authorNameText = (TextView) headerView.findViewById(R.id.thread_author_text);
    dateText = (TextView) headerView.findViewById(R.id.thread_date_text);
    headerFooter = headerView.findViewById(R.id.thread_header_footer);
    sortText = (TextView) headerView.findViewById(R.id.thread_sort_button);
    forumText = (TextView) headerView.findViewById(R.id.thread_forum_text);

    sortText.setOnClickListener(new ThreadSortClickListener(this));

    // The header must be added before setAdapter, because on older Android versions adding it
    // afterwards throws. With the header in place, list position 0 is the header, so post
    // positions are shifted by one.
    listView.addHeaderView(headerView);
    listView.setAdapter(postAdapter);

    listView.setOnItemLongClickListener(new ThreadItemLongClickListener(this));
    listView.setOnItemClickListener(new ThreadItemClickListener(this));
    refreshListView.setOnRefreshListener(new ThreadRefreshListener(this));
    currentThreadId = threadId;
    // The handler is created here on the main thread, and before the first load starts, so it
    // already exists when ThreadLoadThread reports back.
    loadHandler = new ThreadLoadHandler(this);
    loadThread(currentThreadId, loadHandler, 1, postId, hasPostId);
  }

  /**
   * Loads thread in a new thread with its handler.
   * 
   * @param tid
   *            帖子id
   * @param handler
   *            消息句柄
   * @param page
   *            页码
   * @param pid
   *            内容id
   * @param findPost
   *            查找帖子
   */
  public final void loadThread(int tid, Handler handler, int page, int pid,
      boolean findPost) {
    // Returns at once. The page, thread and post ids go to ThreadLoadThread, and results come back
    // through handler rather than as a return value.
    new ThreadLoadThread(this, page, tid, pid, findPost, handler).start();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Cancelled results leave the page untouched.
    if (resultCode != RESULT_OK)
      return;

    switch (requestCode) {
    // Request codes 0 and 1 both start ThreadImageLoadThread with the request code and the result
    // intent, and it reports to a fresh ThreadImageHandler.
    case 0:
    case 1:
      ThreadImageHandler imageHandler = new ThreadImageHandler(this);
      new ThreadImageLoadThread(this, requestCode, intent, imageHandler).start();
      break;
    // Code 33 turns the "selectedFriends" map from the result into text with
    // AppContext.formatMentions and inserts it at the reply box's cursor, keeping the existing
    // text.
    case 33:
      String topicText = AppContext.formatMentions((HashMap) intent
          .getSerializableExtra("selectedFriends"));
      replyEditText.getText().insert(
          replyEditText.getSelectionStart(), topicText);
      break;
    // Any other successful result sends the page back to 1. The mode is PULL_FROM_START only for
    // the setRefreshing() call and is set back to BOTH right after.
    default:
      currentPage = 1;
      refreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
      refreshListView.setRefreshing();
      refreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
    }
  }

  /**
   * Shows the thread menu popup below the right edge of the anchor.
   */
  static void showMoreMenu(ThreadView activity, View anchor) {
    // Builds a fresh popup view on every call; nothing from an earlier popup is reused.
    View menuView = activity.getLayoutInflater().inflate(R.layout.thread_menu_popup, null);
    FrameLayout optionOneLayout = (FrameLayout) menuView.findViewById(R.id.menu_option_one_layout);
    FrameLayout optionTwoLayout = (FrameLayout) menuView.findViewById(R.id.menu_option_two_layout);
    ImageView optionOneCheck = (ImageView) menuView.findViewById(R.id.menu_option_one_check);
    ImageView optionTwoCheck = (ImageView) menuView.findViewById(R.id.menu_option_two_check);
    TextView actionText = (TextView) menuView.findViewById(R.id.menu_action_text);
    FrameLayout optionThreeLayout = (FrameLayout) menuView.findViewById(R.id.menu_option_three_layout);
    ImageView optionThreeCheck = (ImageView) menuView.findViewById(R.id.menu_option_three_check);
    // Night styling is applied only in night mode; in day mode the menu keeps its layout's own
    // look.
    if (activity.appContext.isNightMode()) {
      UiHelper.setBackground(menuView, R.drawable.thread_menu_bg_night);
      ThemeManager.getInstance().applyStyle(activity.context, actionText);
      ThemeManager.getInstance().applyStyle(activity.context,
          menuView.findViewById(R.id.menu_option_one_text));
      ThemeManager.getInstance().applyStyle(activity.context,
          menuView.findViewById(R.id.thread_jump_text));
      ThemeManager.getInstance().applyStyle(activity.context,
          menuView.findViewById(R.id.menu_option_three_text));
      ThemeManager.getInstance().applyStyle(activity.context,
          menuView.findViewById(R.id.menu_option_two_text));
      ThemeManager.getInstance().applyDivider(activity.context, menuView.findViewById(R.id.divider_line));
      ThemeManager.getInstance().applyDivider(activity.context, menuView.findViewById(R.id.divider_line_second));
      ThemeManager.getInstance().applyDivider(activity.context, menuView.findViewById(R.id.divider_line_third));
      ThemeManager.getInstance().applyDivider(activity.context, menuView.findViewById(R.id.menu_divider));
    }
    // Each check mark mirrors one activity flag at the moment the menu opens: authorOnlyChecked
    // for option one, showAllChecked for option two, menuOptionThreeChecked for option three.
    if (activity.authorOnlyChecked) {
      optionOneCheck.setVisibility(View.VISIBLE);
    } else {
      optionOneCheck.setVisibility(View.GONE);
    }
    if (activity.showAllChecked) {
      optionTwoCheck.setVisibility(View.VISIBLE);
    } else {
      optionTwoCheck.setVisibility(View.GONE);
    }
    if (activity.menuOptionThreeChecked) {
      optionThreeCheck.setVisibility(View.VISIBLE);
    } else {
      optionThreeCheck.setVisibility(View.GONE);
    }
    TextView jumpText = (TextView) menuView.findViewById(R.id.thread_jump_text);
    actionText.setOnClickListener(new ThreadMenuActionClickListener(activity));
    // The author-only and show-all listeners each receive both check marks, in opposite order;
    // option three's listener receives only its own mark.
    optionOneLayout.setOnClickListener(new ThreadMenuAuthorOnlyClickListener(activity, optionTwoCheck, optionOneCheck));
    optionThreeLayout.setOnClickListener(new ThreadMenuOptionThreeClickListener(activity, optionThreeCheck));
    optionTwoLayout.setOnClickListener(new ThreadMenuShowAllClickListener(activity, optionOneCheck, optionTwoCheck));
    jumpText.setOnClickListener(new ThreadMenuJumpClickListener(activity));
    // The width is fixed at 150 dp. The height wraps the content.
    int popupWidth = DensityUtil.dip2px(activity, 150.0F);
    activity.menuPopup = new PopupWindow(menuView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    activity.menuPopup.setFocusable(true);
    activity.menuPopup.setOutsideTouchable(true);
    // On older Android a PopupWindow closes on an outside touch or Back only when it has a
    // background drawable; the empty BitmapDrawable supplies one.
    activity.menuPopup.setBackgroundDrawable(new BitmapDrawable());
    // The x offset lines up the popup's right edge with the anchor's. With a 200 px anchor and a
    // 300 px popup (150 dp at density 2) the offset is -100, so the popup runs from 100 px left of
    // the anchor to the anchor's right edge.
    activity.menuPopup.showAsDropDown(anchor, anchor.getWidth() - popupWidth, 0);
  }

  /**
   * Logs an analytics event, then opens a page jump dialog whose hint shows the valid range from
   * maxPage, for example [1-12] when maxPage is 12. The confirm listener receives the input field
   * and the dialog view so it can read the page, while the cancel listener receives only the
   * activity.
   */
  static void showPageJumpDialog(ThreadView activity) {
    MobclickAgent.setDebugMode(false);
    MobclickAgent.onEvent(activity, "跳页");
    View dialogView = LayoutInflater.from(activity).inflate(R.layout.thread_page_jump, null);
    EditText pageInput = (EditText) dialogView.findViewById(R.id.thread_jump_text);
    pageInput.setHint("跳转到页面[1-" + activity.maxPage + "]:");
    pageInput.setOnFocusChangeListener(new ThreadJumpFocusListener(activity));
    new AlertDialog.Builder(activity).setTitle("快速跳转").setView(dialogView)
        .setPositiveButton("跳转", new ThreadJumpConfirmListener(activity, pageInput, dialogView))
        .setNegativeButton("取消", new ThreadJumpCancelListener(activity)).create().show();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Hands the app's files directory and the current time to appContext.clearCache when the
    // activity ends.
    String dir = getFilesDir() + File.separator;
    File filesDir = new File(dir);
    appContext.clearCache(filesDir, System.currentTimeMillis());
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the call in onPause, so the analytics session covers only the time this screen
    // is in front.
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Shows the given items as a list dialog titled with the app name; ThreadItemsDialogListener
   * handles the tapped index against this activity.
   */
  public final void showItemsDialog(CharSequence[] items) {
    new AlertDialog.Builder(this).setTitle(R.string.app_name)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setItems(items, new ThreadItemsDialogListener(this)).create().show();
  }

  /**
   * Restyles the page's fixed views through the ThemeManager singleton. Post rows are not restyled
   * here; only the list's background is.
   */
  @Override
  public final void applyTheme() {
    ThemeManager.getInstance().applyBackground(context, rootView);
    ThemeManager.getInstance().applyBackground(context, authorBar);
    ThemeManager.getInstance().applyDivider(context, headerFooter);
    ThemeManager.getInstance().styleBackButton(backButton);
    ThemeManager.getInstance().styleBackButton(shareButton);

    ThemeManager.getInstance().applyStyle(context, authorNameText);

    ThemeManager.getInstance().styleEditText(findViewById(R.id.thread_edit_seperator));
    ThemeManager.getInstance().styleEditText(findViewById(R.id.thread_edit_seperator_bottom));

    ThemeManager.getInstance().styleEditText(pageJumpText);
    ThemeManager.getInstance().applyStyle(context, pageJumpText);

    ThemeManager.getInstance().styleEditText(replyEditText);
    ThemeManager.getInstance().applyStyle(context, replyEditText);
    ThemeManager.getInstance().styleBackButton(sortText);

    ThemeManager.getInstance().themeButtonBackground(sendButton);
    ThemeManager.getInstance().applyStyle(context, sendButton);

    ThemeManager.getInstance().applyBackground(context, topBar);

    ThemeManager.getInstance().applyBackground(context, refreshListView);
    ThemeManager.getInstance().applyStyle(context, forumText);
  }

  /** The posts of the page shown: floor and author, then the text. */
  static class ThreadPostAdapter extends android.widget.ArrayAdapter<Object> {

    ThreadPostAdapter(Context context, List posts, int loadMode, int tid,
        PullToRefreshListView listView, ThreadView view) {
      // ArrayAdapter keeps this list object, so rows track postList; text1 is the field the
      // superclass fills with each item's toString().
      super(context, android.R.layout.simple_list_item_2, android.R.id.text1, posts);
    }

    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent) {
      // The superclass has already put toString() into text1; the next lines overwrite text1 and
      // also fill text2.
      View row = super.getView(position, convertView, parent);
      // Every item must be a ForumPost, and any other type in postList throws ClassCastException
      // here. A post with number 5 and author x shows "5 x" on the first line.
      com.duowan.bbs.comm.ViewThreadVar.ForumPost post = (com.duowan.bbs.comm.ViewThreadVar.ForumPost) getItem(position);
      ((TextView) row.findViewById(android.R.id.text1)).setText(post.number + " " + post.author);
      ((TextView) row.findViewById(android.R.id.text2)).setText(post.message);
      return row;
    }
  }

  /** A tap on a post quotes it in the quick reply. */
  static class ThreadItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    private final ThreadView view;

    ThreadItemClickListener(ThreadView view) {
      this.view = view;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
      // Position counts the header, so position 0 is the header view; getItemAtPosition returns no
      // post for it, and the instanceof check ignores the tap.
      Object item = parent.getItemAtPosition(position);
      if (item instanceof com.duowan.bbs.comm.ViewThreadVar.ForumPost) {
        com.duowan.bbs.comm.ViewThreadVar.ForumPost post = (com.duowan.bbs.comm.ViewThreadVar.ForumPost) item;
        // The quote is kept in quoteText and is not written into the edit box. If the reply box
        // was not already focused, requestFocus triggers ThreadReplyFocusListener.
        view.quoteText = "[quote]" + post.author + ": " + post.message + "[/quote]";
        view.replyEditText.requestFocus();
      }
    }
  }
}
