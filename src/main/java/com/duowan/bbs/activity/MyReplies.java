/*
 * Shows a pull-to-refresh list of a user's replies, for the uid in the "uid" extra or else the
 * logged-in user. onCreate resolves the uid, builds ReplyAdapter over the shared replies list,
 * attaches the scroll and refresh listeners and asks loadReplies for page 1 with action 1. Loading
 * runs on ReplyLoadThread, and updateList merges each result into replies and pageOffset according
 * to the action code.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ReplyAdapter;
import com.duowan.bbs.model.PageInfo;
import com.duowan.bbs.model.PostItem;
import com.duowan.bbs.model.ReplyList;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyReplies extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    /** 历史回复消息列表 */
    PullToRefreshListView listView;
    /**
     * The backing list of ReplyAdapter. updateList changes it in place, so the adapter keeps the
     * same list object.
     */
    List replies = new ArrayList();
    List pendingReplies = new ArrayList();
    private ReplyAdapter adapter;
    Handler refreshHandler;
    int uid;
    private InputMethodManager inputMethodManager;
    AppContext appContext;
    private Context context;
    View headerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * A running count of loaded rows. Actions 1 and 2 set it to count, and action 3 adds count to
     * it.
     */
    int pageOffset;
    private View rootView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_reply, null);
        setContentView(rootView);
        
        appContext = (AppContext) getApplication();
        context = this;
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onEvent(MyReplies.this, "MyReplies");
        uid = getIntent()
                .getIntExtra("uid",
                        appContext.getLoginUid());
		// A uid of 0, whether from the extra or the default, falls back to the login uid. If that
		// is also 0, a toast appears and onCreate returns before any view is bound or any load
		// starts.
		if (uid == 0) {
			uid = appContext.getLoginUid();
			if (uid == 0) {
				UiHelper.showToast(MyReplies.this,
						"用不存在，无法获取主题");
				return;
			}
		}
        backButton = (ImageView) findViewById(R.id.back_image);
        titleView = (TextView) findViewById(R.id.title);
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        backButton.setOnClickListener(UiHelper.createBackListener(this));
        // Viewing another user's uid replaces the title; the login user keeps the layout's own
        // title.
        if (uid != appContext.getLoginUid()) {
        	titleView.setText("TA的回复");
        }
        adapter = new ReplyAdapter(this, replies);

		headerView = getLayoutInflater().inflate(R.layout.zlistview_footer,
				null);

		footerText = (TextView) headerView.findViewById(R.id.zlistview_footer_hint_textview);
		footerProgress = (ProgressBar) headerView
				.findViewById(R.id.zlistview_footer_progressbar);

		listView = (PullToRefreshListView) findViewById(R.id.reply_list);
		listView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(new ReplyScrollListener(this));
		listView.setOnRefreshListener(new ReplyRefreshListener(this));
		
		// The result handler receives the list, the adapter and both footer views, and is kept in
		// refreshHandler for later loads.
		refreshHandler =  new ReplyResultHandler(this, listView, adapter, footerText, footerProgress);
		loadReplies(1, refreshHandler, 1);
    }
    /** 在后台线程中加载回复列表 */
	final void loadReplies(int action, Handler handler, int page) {
		new ReplyLoadThread(MyReplies.this, page, action, handler).start();
	}

	/** 将加载结果合并到回复列表，action 为 3 时追加不重复的回复 */
	static PageInfo updateList(MyReplies activity, int count, Object result, int action) {
		PageInfo pageInfo;
		switch (action) {
		// Actions 1 and 2 replace the whole list with this page, empty pendingReplies, set
		// pageOffset to count and return null, so no page info comes back for them.
		case 1:
		case 2: {
			ReplyList list = (ReplyList) result;
			activity.pageOffset = count;
			if (action == 2 && activity.replies.size() > 0) {
				for (PostItem item : (List<PostItem>) list.getList()) {
					for (PostItem existing : (List<PostItem>) activity.replies) {
						if (item.getReplyId() == existing.getReplyId()) {
							break;
						}
					}
				}
			}
			activity.replies.clear();
			activity.pendingReplies.clear();
			activity.replies.addAll(list.getList());
			pageInfo = null;
			break;
		}
		// Action 3 keeps only rows whose reply id is not already in replies, checking each new row
		// against every existing one. For example, if replies hold ids 5, 6 and 7 and the page
		// brings 7 and 8, only 8 is added, and pageOffset goes from 20 to 22 when count is 2. The
		// page info is returned.
		case 3: {
			ReplyList list = (ReplyList) result;
			pageInfo = list.getPageInfo();
			activity.pageOffset += count;
			if (activity.replies.size() > 0) {
				for (PostItem item : (List<PostItem>) list.getList()) {
					boolean exists = false;
					for (PostItem existing : (List<PostItem>) activity.replies) {
						if (item.getReplyId() == existing.getReplyId()) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						activity.replies.add(item);
					}
				}
			} else {
				activity.replies.addAll(list.getList());
			}
			break;
		}
		// An unknown action changes nothing and returns null.
		default:
			pageInfo = null;
			break;
		}
		return pageInfo;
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

	@Override
	public final void applyTheme() {
		ThemeManager themeManager = ThemeManager.getInstance();
		themeManager.applyBackButton(backButton);
		themeManager.applyBackground(context, rootView);
		themeManager.applyTextColor(context, listView);
	}
}
