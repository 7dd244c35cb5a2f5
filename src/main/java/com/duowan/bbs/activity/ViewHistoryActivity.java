/*
 * Lists viewing history in a pull-to-refresh list. onCreate binds HistoryListAdapter to
 * historyList and starts HistoryLoadThread for page 1. It gives the same HistoryLoadHandler to the
 * refresh listener, so the first load and every refresh report to one handler.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.HistoryListAdapter;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ViewHistoryActivity extends BaseActivity
{
  AppContext appContext;
  PullToRefreshListView historyListView;
  private ListView listView;
  private ImageView backButton;
  private Context context;

  /**
   * Starts at 0 and is set to 1 in onCreate just before the first load, so pages are counted from
   * 1.
   */
  int currentPage = 0;
  private final int pageSize = 10;
  /**
   * Shared by reference with historyAdapter, so the rows follow what this list holds.
   */
  ArrayList historyList = new ArrayList();
  HistoryListAdapter historyAdapter;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.view_history);

    MobclickAgent.setDebugMode(false);
    MobclickAgent.onEvent(this, "ViewHistory");
    appContext = (AppContext) getApplication();
    context = this;
    backButton = (ImageView) findViewById(R.id.back_button);
    backButton.setOnClickListener(UiHelper.createBackListener(this));

    historyListView = (PullToRefreshListView) findViewById(R.id.history_listview);
    historyAdapter = new HistoryListAdapter(this, historyList);
    historyListView.setAdapter(historyAdapter);
    listView = (ListView) historyListView.getRefreshableView();
    HistoryLoadHandler handler = new HistoryLoadHandler(this);
    currentPage = 1;
    loadHistory(currentPage, handler);
    listView.setOnItemClickListener(new HistoryItemClickListener(this));
    historyListView.setOnRefreshListener(new HistoryRefreshListener(this, handler));
  }

  /**
   * Returns at once; HistoryLoadThread fetches the page off the UI thread and reports through
   * handler.
   */
  final void loadHistory(final int page, final Handler handler)
  {
    new HistoryLoadThread(this, page, handler).start();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause()
  {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public final void applyTheme() {
    ThemeManager.getInstance().styleBackButton(backButton);
    ThemeManager.getInstance().applyBackground(context, findViewById(R.id.history_root));
    ThemeManager.getInstance().applyBackground(context, historyListView);
  }
}
