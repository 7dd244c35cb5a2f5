/*
 * Shows a pull-to-refresh list of threads by a user, chosen by the "uid" extra or else the login
 * uid. onCreate builds ThreadAdapter over the shared threads list and requests page 1 with action
 * 1 through loadThreads, which starts ThreadLoadThread. That thread fetches "userthreads" for the
 * uid as a ReplyList, and its result method repackages the rows as a ThreadList, the type
 * updateList casts to. updateList then merges the result into threads and pageOffset. A pull calls
 * ThreadRefreshListener, which reloads page 1 with action 2.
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
import com.duowan.bbs.adapter.ThreadAdapter;
import com.duowan.bbs.model.PageInfo;
import com.duowan.bbs.model.PostItem;
import com.duowan.bbs.model.ThreadList;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyThread extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    PullToRefreshListView listView;
    /**
     * The backing list of ThreadAdapter. updateList changes it in place, so the adapter keeps the
     * same list object.
     */
    List threads = new ArrayList();
    List pendingThreads = new ArrayList();
    private ThreadAdapter adapter;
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
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_thread, null);
        setContentView(rootView);
        
        appContext = (AppContext) getApplication();
        context = this;
        MobclickAgent.setDebugMode(false);
        MobclickAgent.onEvent(MyThread.this, "MyThread");
        uid = getIntent()
                .getIntExtra("uid",
                        appContext.getLoginUid());
		// A uid of 0, from the extra or the default, falls back to the login uid. If that is also
		// 0, a toast appears and onCreate returns before any view is bound or any load starts.
		if (uid == 0) {
			uid = appContext.getLoginUid();
			if (uid == 0) {
				UiHelper.showToast(MyThread.this,
						"用不存在，无法获取主题");
				return;
			}
		}
        backButton = (ImageView) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        backButton.setOnClickListener(UiHelper.createBackListener(this));
        // Viewing another user's uid replaces the title; the login user keeps the layout's own
        // title.
        if (uid != appContext.getLoginUid()) {
        	titleView.setText("TA的主题");
        }
        adapter = new ThreadAdapter(this, threads);

		headerView = getLayoutInflater().inflate(R.layout.zlistview_footer,
				null);

		footerText = (TextView) headerView.findViewById(R.id.zlistview_footer_hint_textview);
		footerProgress = (ProgressBar) headerView
				.findViewById(R.id.zlistview_footer_progressbar);

		listView = (PullToRefreshListView) findViewById(R.id.thread_list);
		listView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(new ThreadScrollListener(this));
		listView.setOnRefreshListener(new ThreadRefreshListener(this));
		
		// The result handler receives the list, the adapter and both footer views. It is stored in
		// refreshHandler so that ThreadRefreshListener can reuse it.
		refreshHandler =  new ThreadResultHandler(this, listView, adapter, footerText, footerProgress);
		loadThreads(1, refreshHandler, 1);
    }
    /** 在后台线程中加载主题列表 */
	final void loadThreads(int action, Handler handler, int page) {
		// Each call starts its own thread carrying the given action, page and handler.
		new ThreadLoadThread(MyThread.this, page, action, handler).start();
	}

	/** 将加载结果合并到主题列表，action 为 3 时追加不重复的主题 */
	static PageInfo updateList(MyThread activity, int count, Object result, int action) {
		PageInfo pageInfo;
		switch (action) {
		case 1:
		// Actions 1 and 2 replace the whole list with this page, empty pendingThreads, set
		// pageOffset to count and return null.
		case 2: {
			ThreadList list = (ThreadList) result;
			activity.pageOffset = count;
			if (action == 2 && activity.threads.size() > 0) {
				for (PostItem item : (List<PostItem>) list.getList()) {
					for (PostItem existing : (List<PostItem>) activity.threads) {
						if (item.getThreadId() == existing.getThreadId()) {
							break;
						}
					}
				}
			}
			activity.threads.clear();
			activity.pendingThreads.clear();
			activity.threads.addAll(list.getList());
			pageInfo = null;
			break;
		}
		// Action 3 keeps only rows whose thread id is not already present. For example, if threads
		// hold ids 10 and 11 and the page brings 11 and 12, only 12 is added, and pageOffset goes
		// from 20 to 22 when count is 2. The page info is returned.
		case 3: {
			ThreadList list = (ThreadList) result;
			pageInfo = list.getPageInfo();
			activity.pageOffset += count;
			if (activity.threads.size() > 0) {
				for (PostItem item : (List<PostItem>) list.getList()) {
					boolean exists = false;
					for (PostItem existing : (List<PostItem>) activity.threads) {
						if (item.getThreadId() == existing.getThreadId()) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						activity.threads.add(item);
					}
				}
			} else {
				activity.threads.addAll(list.getList());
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

	/** MyThread's load: a page of the user's threads ("userthreads"). ThreadView has its own loader of this name. */
	static class ThreadLoadThread extends ListLoadThread<com.duowan.bbs.model.ReplyList> {
		ThreadLoadThread(MyThread activity, int page, int action, Handler handler) {
			// The anonymous TypeToken subclass keeps the full generic type Rsp<ReplyList> at run
			// time, which Gson needs to parse the response. The uid is read from the activity
			// once, when the thread is constructed.
			super("userthreads", new com.google.gson.reflect.TypeToken<com.duowan.bbs.comm.Rsp<com.duowan.bbs.model.ReplyList>>() {}.getType(), activity.uid, page, action, handler);
		}

		/**
		 * The page's rows are the ReplyList's own list, returned without copying.
		 */
		@Override
		List rows(com.duowan.bbs.model.ReplyList bean) {
			return bean.getList();
		}

		/** updateList reads the page as a ThreadList. */
		@Override
		Object result(com.duowan.bbs.model.ReplyList bean, int page, boolean hasMore) {
			// Copies the fetched rows into a new ThreadList and records the page number and
			// whether more pages follow.
			ThreadList threadList = new ThreadList();
			threadList.getList().addAll(bean.getList());
			threadList.setPageInfo(new PageInfo(page, hasMore));
			return threadList;
		}
	}

	/** A pull on MyThread's list loads page 1 anew. ThreadView has its own listener of this name. */
	static class ThreadRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView> {
		private final MyThread activity;

		ThreadRefreshListener(MyThread activity) {
			this.activity = activity;
		}

		/**
		 * Each pull goes through the same refreshHandler created in onCreate.
		 */
		@Override
		public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> refreshView) {
			// Action 2 with page 1, so when the result reaches updateList it replaces the list
			// with the first page and resets pageOffset to that page's count.
			activity.loadThreads(2, activity.refreshHandler, 1);
		}
	}
}
