/*
 * Shows the logged-in user's private messages and notices in one pull-to-refresh list, and shows a
 * login panel instead of the content when no uid is stored. The "type" extra picks which tab
 * opens. Showing a tab builds a fresh adapter over the retained pmList or noticeList, sets the
 * list's refresh and click listeners and a LoadResultHandler, and starts a background load when
 * logged in. The static merge methods fold a loaded result into the shared lists and page
 * counters. onResume re-checks the login and reloads the tab. While registered with
 * PushMessageReceiver, an incoming private message moves to the top of pmList.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.AppManager;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.NoticeListAdapter;
import com.duowan.bbs.adapter.PmListAdapter;
import com.duowan.bbs.broadcast.PushMessageListener;
import com.duowan.bbs.broadcast.PushMessageReceiver;
import com.duowan.bbs.model.Notice;
import com.duowan.bbs.model.NoticeListResult;
import com.duowan.bbs.model.PageInfo;
import com.duowan.bbs.model.PmDraftStore;
import com.duowan.bbs.model.PmListResult;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PmActivity extends BaseActivity implements PushMessageListener {

    private LinearLayout loginLayout;
    private LinearLayout contentLayout;
    private Button loginButton;
    /**
     * Mirrors whether the login uid was nonzero at the last check; onResume compares it with
     * AppContext to detect a login or logout.
     */
    private boolean loggedIn;
    /**
     * True from onCreate until the end of the first onResume, so that first resume does not reload
     * what showing the tab has just started loading.
     */
    private boolean firstLoad;
    private Context context;
    /**
     * 0 while the private message tab is shown and 1 for notices; applyTheme uses it to restyle
     * the selected tab.
     */
    private int currentTab;
    private View.OnClickListener loginClickListener = new LoginClickListener(this);
    private ImageView backButton;
    private TextView titleView;
    private InputMethodManager inputMethodManager;
    PullToRefreshListView pmListView;
    PmListAdapter pmAdapter;
    Handler pmHandler;
    LinearLayout loadingLayout;
    LinearLayout emptyLayout;
    private PullToRefreshListView noticeListView;
    private NoticeListAdapter noticeAdapter;
    Handler noticeHandler;
    private TextView pmTab;
    private TextView noticeTab;
    private TextView pmTabButton;
    private TextView noticeTabButton;
    String type;
    int uid;
    AppContext appContext;
    /**
     * Backs PmListAdapter and is kept across tab switches and reloads. mergePmResult and
     * onPushMessage change it in place, so any adapter built later sees the same entries.
     */
    List pmList;
    List noticeList;
    /**
     * Page counters: a replacing load sets them to the count, and an appending load adds the
     * count.
     */
    int pmPage;
    int noticePage;
    /**
     * Passed to createLoadHandler: 1 for private messages and 2 for notices.
     */
    int pmPageType;
    int noticePageType;
    /**
     * Unread push counts read from the intent extras and passed to AppContext.updatePushCounts.
     */
    int newPmCount;
    int newNoticeCount;
    private String fromSource;
    int defaultPage;
    private int refreshMode;

    public PmActivity() {
    	pmList = new ArrayList();
        noticeList = new ArrayList();
        pmPageType = 1;
        noticePageType = 2;
        newPmCount = 0;
        newNoticeCount = 0;
        defaultPage = 1;
        refreshMode = 1;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pm_layout);
		context = this;
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(PmActivity.this, "Pm");

		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		contentLayout = (LinearLayout) findViewById(R.id.loggedLayout);
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(loginClickListener);
		appContext = AppContext.getInstance();
		// The stored login is refreshed before the uid is read. A uid of 0 means nobody is logged
		// in, so the login panel is shown and the content is hidden.
		appContext.refreshLoginState();
		uid = appContext.getLoginUid();
		if (uid == 0) {
			loggedIn = false;
			loginLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else {
			loginLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			loggedIn = true;
		}
		firstLoad = true;

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		fromSource = intent.getStringExtra("from");
		backButton = (ImageView) findViewById(R.id.backButton);
		titleView = (TextView) findViewById(R.id.headerTitle);
		loadingLayout = (LinearLayout) findViewById(R.id.lyt_loading_holder);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyLayout);
		pmTab = (TextView) findViewById(R.id.pmTab);
		noticeTab = (TextView) findViewById(R.id.noticeTab);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		pmTabButton = (TextView) findViewById(R.id.pmTabButton);
		noticeTabButton = (TextView) findViewById(R.id.noticeTabButton);

		pmListView = (PullToRefreshListView) findViewById(R.id.pmList);
		backButton.setOnClickListener(new BackClickListener(this));
		// When opened with a "from" extra, the header back button is hidden and onBackPressed goes
		// through UiHelper.confirmExit instead.
		if (fromSource != null) {
			backButton.setVisibility(View.GONE);
		}
		pmTabButton.setOnClickListener(new PmTabClickListener(this));
		noticeTabButton
				.setOnClickListener(new NoticeTabClickListener(this));

		// A missing extra opens the private message tab. Any value other than pm or notice (case
		// ignored) shows neither tab.
		if (type == null) {
			type = "pm";
		}
		// Each tab passes 0 to updatePushCounts for its own kind and passes the intent's count for
		// the other kind. Only the private message tab registers for pushes.
		if (type.equalsIgnoreCase("pm")) {
			newNoticeCount = intent.getIntExtra("newNoticePushCount", 0);
			appContext.updatePushCounts(uid, 0, newNoticeCount);
			PushMessageReceiver.listeners.add(this);
			showPmTab();
		} else if (type.equalsIgnoreCase("notice")) {
			newPmCount = intent.getIntExtra("newPmPushCount", 0);
			appContext.updatePushCounts(uid, newPmCount, 0);
			PushMessageReceiver.listeners.remove(this);
			showNoticeTab();
		}
	}

	/**
	 * Switches the shared list view to private messages. Each call builds a new adapter and
	 * handler over the retained pmList, so entries already loaded appear at once. It then loads
	 * page 1, but only when logged in.
	 */
	final void showPmTab() {
		currentTab = 0;
		ThemeManager.getInstance().applySelectedTab(pmTab);
		ThemeManager.getInstance().applyUnselectedTab(noticeTab);
		pmAdapter = new PmListAdapter(this, pmList);
		pmListView
				.setAdapter(pmAdapter);
		pmListView
				.setOnRefreshListener(new PmListListener(this));
		pmListView
				.setOnItemClickListener(new PmItemClickListener(this));
		pmHandler = createLoadHandler(pmAdapter, pmPageType);
		if (loggedIn) {
			loadPmPage();
		}
	}

	/**
	 * Mirrors showPmTab for notices. Both tabs use pmListView, and the notice handler is built
	 * with noticePageType 2.
	 */
	final void showNoticeTab() {
		currentTab = 1;
		ThemeManager.getInstance().applySelectedTab(noticeTab);
		ThemeManager.getInstance().applyUnselectedTab(pmTab);

		noticeAdapter = new NoticeListAdapter(this, noticeList);
		pmListView
				.setAdapter(noticeAdapter);
		pmListView
				.setOnRefreshListener(new NoticeListListener(this));
		pmListView
				.setOnItemClickListener(new NoticeItemClickListener(this));

		noticeHandler = createLoadHandler(noticeAdapter,
				noticePageType);
		if (loggedIn) {
			loadNoticePage();
		}

	}

	/**
	 * Loads page 1 of private messages on a PageLoadThread; the first 1 is the page type handed to
	 * that thread.
	 */
	private void loadPmPage() {
		loadPage(1, pmHandler,
				1);
	}

	/**
	 * Notices load on their own NoticeLoadThread, and the 1 here is passed as that thread's page
	 * type argument.
	 */
	private void loadNoticePage() {
		loadPageInBackground(
				noticeHandler, 1);
	}

	final void loadPage(int pageType, Handler handler, int pageToLoad) {
		new PageLoadThread(this, pageToLoad, pageType, handler).start();
	}

	/**
	 * Static entry point so code outside this class can start a notice load, since
	 * loadPageInBackground is private.
	 */
	static void requestNoticePage(PmActivity activity, Handler handler, int pageType) {
		activity.loadPageInBackground(handler, pageType);
	}

	private void loadPageInBackground(Handler handler, int pageType) {
		new NoticeLoadThread(this, pageType, handler).start();
	}

	/**
	 * Both tabs use a LoadResultHandler, told apart by the page type and by the adapter given to
	 * it.
	 */
	private Handler createLoadHandler(BaseAdapter adapter, int pageType) {
		return new LoadResultHandler(this,
				pageType, adapter);
	}

	// Modes 1 and 2 replace the private message list, mode 3 appends the entries not yet listed.
	static PageInfo mergePmResult(PmActivity activity, int count, Object result, int mode) {
		PageInfo pageInfo = null;
		// Whatever the result, the loading placeholder is hidden and the empty layout is shown
		// before any merging.
		activity.loadingLayout.setVisibility(View.GONE);
		activity.emptyLayout.setVisibility(View.VISIBLE);
		// A null result leaves pmList untouched and returns null.
		if (result != null) {
			switch (mode) {
			case 1:
			case 2: {
				PmListResult pmResult = (PmListResult) result;
				// A replacing load resets pmPage to count, then clears pmList and refills it with
				// this page in the result's order. These modes return null, not the page info.
				activity.pmPage = count;
				if (mode == 2 && activity.pmList.size() > 0) {
					for (PmDraftStore newPm : (ArrayList<PmDraftStore>) pmResult.getItems()) {
						for (PmDraftStore oldPm : (List<PmDraftStore>) activity.pmList) {
							if (newPm.getId() == oldPm.getId()) {
								break;
							}
						}
					}
				}
				activity.pmList.clear();
				if (pmResult != null) {
					activity.pmList.addAll(pmResult.getItems());
					return null;
				}
				break;
			}
			case 3: {
				PmListResult pmResult = (PmListResult) result;
				pageInfo = pmResult.getPageInfo();
				// An appending load adds count to pmPage and keeps pmList's order, adding only
				// entries whose id is not yet listed. With ids 5 and 7 listed and a page of 7 and
				// 9, the list becomes 5, 7, 9. The result's page info is returned.
				activity.pmPage += count;
				if (activity.pmList.size() > 0) {
					for (PmDraftStore newPm : (ArrayList<PmDraftStore>) pmResult.getItems()) {
						boolean exists = false;
						for (PmDraftStore oldPm : (List<PmDraftStore>) activity.pmList) {
							if (newPm.getId() == oldPm.getId()) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							activity.pmList.add(newPm);
						}
					}
					return pageInfo;
				}
				// With nothing listed yet, the whole page is added as it is, without an id check.
				activity.pmList.addAll(pmResult.getItems());
				return pageInfo;
			}
			default:
				break;
			}
			// Any other mode leaves the list as it was and returns null.
			pageInfo = null;
		}
		return pageInfo;
	}

	// Modes 1 and 2 replace the notice list, mode 3 appends the entries not yet listed.
	static PageInfo mergeNoticeResult(PmActivity activity, int count, Object result, int mode) {
		PageInfo pageInfo = null;
		activity.loadingLayout.setVisibility(View.GONE);
		activity.emptyLayout.setVisibility(View.VISIBLE);
		if (result != null) {
			switch (mode) {
			case 1:
			case 2: {
				NoticeListResult noticeResult = (NoticeListResult) result;
				// Differs from mergePmResult only in the replacing modes: after noticeList is
				// refilled, an empty page shows a toast. Either way these modes return null.
				activity.noticePage = count;
				if (mode == 2 && activity.noticeList.size() > 0) {
					for (Notice newNotice : (ArrayList<Notice>) noticeResult.getItems()) {
						for (Notice oldNotice : (List<Notice>) activity.noticeList) {
							if (newNotice.getId() == oldNotice.getId()) {
								break;
							}
						}
					}
				}
				activity.noticeList.clear();
				activity.noticeList.addAll(noticeResult.getItems());
				if (noticeResult.getItems().size() == 0) {
					UiHelper.showToast(activity,
							"\u60a8\u8fd8\u6ca1\u6709\u6536\u5230\u4efb\u4f55\u63d0\u9192\u3002");
					return null;
				}
				break;
			}
			case 3: {
				NoticeListResult noticeResult = (NoticeListResult) result;
				pageInfo = noticeResult.getPageInfo();
				// Appends by id in the same way as mergePmResult, with noticePage increased by
				// count.
				activity.noticePage += count;
				if (activity.noticeList.size() > 0) {
					for (Notice newNotice : (ArrayList<Notice>) noticeResult.getItems()) {
						boolean exists = false;
						for (Notice oldNotice : (List<Notice>) activity.noticeList) {
							if (newNotice.getId() == oldNotice.getId()) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							activity.noticeList.add(newNotice);
						}
					}
					return pageInfo;
				}
				activity.noticeList.addAll(noticeResult.getItems());
				return pageInfo;
			}
			default:
				break;
			}
			pageInfo = null;
		}
		return pageInfo;
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Re-registers for pushes only on the private message tab, pairing with the removal in
		// onPause.
		if (type.equalsIgnoreCase("pm")) {
			PushMessageReceiver.listeners.add(this);
		}
		// A logout since the last check swaps back to the login panel. Otherwise the current tab
		// reloads page 1 after a new login, after a change of uid, or on any later resume while
		// logged in. The first resume skips the reload because showing the tab in onCreate has
		// just started one.
		if (loggedIn && appContext.getLoginUid() == 0) {
			loggedIn = false;
			loginLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		} else if ((!loggedIn && appContext.getLoginUid() > 0)
				|| (loggedIn && uid != appContext.getLoginUid())
				|| (loggedIn && !firstLoad)) {
			uid = appContext.getLoginUid();
			loggedIn = true;
			loginLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			if (type.equals("pm"))
				this.loadPmPage();
			else if (type.equals("notice"))
				this.loadNoticePage();
		}
		firstLoad = false;
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pushes are received only between onResume and onPause.
		PushMessageReceiver.listeners.remove(this);
	}

	@Override
	public void onBackPressed() {
		// When this is the only activity in AppManager's list, back opens MainActivity instead of
		// just closing this screen.
		if (AppManager.activities.size() == 1) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (fromSource != null) {
			UiHelper.confirmExit(this);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code, reloads page 1 of private messages, once their
		// tab has been shown (opened on the notice tab there is no handler for them yet).
		switch (resultCode) {
		case RESULT_OK:
			if (pmHandler != null)
			loadPage(1, pmHandler,
					1);
			break;
		}
	}

	@Override
	public final void onPushMessage(PmDraftStore pm) {
	    boolean sendersMatch = false;
	    PmDraftStore matchingPm;
	    Iterator iterator = pmList.iterator();
	    // The outer loop runs only once; it gives the search a block to break out of.
	    do  {
	        while (iterator.hasNext()) {
	            matchingPm = (PmDraftStore)iterator.next();
	            if (matchingPm.getTalkerId() != pm.getTalkerId()) continue;
	            // The search finds the entry from the same talker, removes it and puts the pushed
	            // message at the top in its place. Breaking right after the removal means the
	            // iterator is not used again on the changed list.
	            pmList.remove(matchingPm);
	            pmList.add(0, pm);
	            pmAdapter.notifyDataSetChanged();
	            sendersMatch = true;
	            break;
	        }
	        if (!sendersMatch) {
	            pmList.add(0, pm);
	            pmAdapter.notifyDataSetChanged();
	            return;
	        }
	        break;
	    } while (true);
	}

	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().applyBackButton(backButton);
		ThemeManager.getInstance().applyBackground(context, findViewById(R.id.holder));
		ThemeManager.getInstance().applyBackground(context, loginLayout);
		ThemeManager.getInstance().applyBackground(context, loadingLayout);
		ThemeManager.getInstance().applyStyle(context,
				findViewById(R.id.notLoginMessage));
		ThemeManager.getInstance().applyButtonBackground(findViewById(R.id.loginButton));
		ThemeManager.getInstance().applyStyle(context,
				findViewById(R.id.loginButton));
		ThemeManager.getInstance().applyTabBarBackground(context, findViewById(R.id.tabHost));
		ThemeManager.getInstance().applyStyle(context, noticeTabButton);
		ThemeManager.getInstance().applyStyle(context, pmTabButton);
		ThemeManager.getInstance().applyStyle(context, pmListView);
		// Restores the selected and unselected tab looks for the shown tab, as showPmTab and
		// showNoticeTab set them.
		if (currentTab == 0) {
			ThemeManager.getInstance().applySelectedTab(pmTab);
			ThemeManager.getInstance().applyUnselectedTab(noticeTab);
		} else if (currentTab == 1) {
			ThemeManager.getInstance().applySelectedTab(noticeTab);
			ThemeManager.getInstance().applyUnselectedTab(pmTab);
			
		}
	}

	/** The login panel's button: the login screen, for a result. ThreadList and LoginActivity have their own listeners of this name. */
	static class LoginClickListener implements View.OnClickListener {
		private final PmActivity activity;

		LoginClickListener(PmActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Request code 0. The result comes back through onActivityResult.
			activity.startActivityForResult(new Intent(activity, LoginActivity.class), 0);
		}
	}
}
