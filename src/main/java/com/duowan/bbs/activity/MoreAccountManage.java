/*
 * Account management screen that shows the accounts stored in AccountStore in a ListView, with a
 * select-all header, add and delete buttons and row clicks handled by listener classes that each
 * receive this activity. loadAccounts reads the accounts and installs a new adapter. It runs at
 * creation and again whenever a screen started from here returns RESULT_OK, which also sets
 * AppContext.accountChanged. If no user is logged in, the login screen opens immediately with
 * request code 0. The AccountStore opened in onCreate is closed in onDestroy.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.AccountListAdapter;
import com.duowan.bbs.common.AccountStore;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MoreAccountManage extends BaseActivity {
	// 账户信息管理类
	private AccountStore accountStore;
	private View backButton;
	// 添加新账户按钮
	Button addButton;
	// 删除账户按钮
	Button deleteButton;
	Context context;
	// 账户列表的头部布局
	private RelativeLayout headerLayout;
	// 账户列表
	ListView accountList;
	AppContext app;
	// 用于缓存所有账户
	private List accounts = new ArrayList();
	private AccountListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_account_list);
		app = (AppContext) getApplication();
		MobclickAgent.setDebugMode(false);
		// Records an analytics event named "MoreAccountManage" each time the screen is created.
		MobclickAgent.onEvent(this, "MoreAccountManage");
		context = this;
		accountStore = new AccountStore(context);
		accountList = (ListView) findViewById(R.id.accountListView);
		headerLayout = (RelativeLayout) findViewById(R.id.select_layout);
		addButton = (Button) findViewById(R.id.btn_add_account);
		deleteButton = (Button) findViewById(R.id.btn_delete_account);
		backButton = findViewById(R.id.back_btn);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		headerLayout.setOnClickListener(new SelectAllClickListener(this));
		addButton.setOnClickListener(new AddAccountClickListener(this));
		deleteButton.setOnClickListener(new DeleteAccountClickListener(this));
		// 列表项勾选监听
		accountList.setOnItemClickListener(new AccountItemClickListener(this));
		// 初始化帐号列表
		loadAccounts();
		// 如果没有登录，进入登录界面
		if (!app.isLogin()) {
			Intent intent = new Intent(context, LoginActivity.class);
			// Passed as the "LOGINTYPE" extra that LoginActivity reads into loginType.
			intent.putExtra("LOGINTYPE", 5);
			((Activity) context).startActivityForResult(intent, 0);
		}
	}

	private void loadAccounts() {
		try {
			// If the read throws, the exception is printed and accounts keeps its previous value:
			// the empty list on the first load, or the last list read.
			accounts = accountStore.getAccounts();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A new adapter is built on each load instead of notifying the existing one.
		adapter = new AccountListAdapter(this, accounts);
		accountList.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The flag is set before the list is reloaded, for any request that returns RESULT_OK,
			// including the login started in onCreate.
			AppContext.accountChanged = true;
			loadAccounts();
		}
	}

	@Override
	protected void onDestroy() {
		// The store opened in onCreate is closed after super.onDestroy, so each instance closes
		// its own store.
		super.onDestroy();
		// 关闭账户存储
		accountStore.close();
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
		// Restyles the back button, the add and delete buttons, the header, the blank row, the
		// title bar and the list from the current ThemeManager instance.
		ThemeManager.getInstance().styleBackButton(backButton);
		ThemeManager.getInstance().styleButtonBackground(deleteButton);
		ThemeManager.getInstance().styleButtonText(context, deleteButton);
		ThemeManager.getInstance().styleButtonBackground(addButton);
		ThemeManager.getInstance().styleButtonText(context, addButton);
		ThemeManager.getInstance().applyItemBackground(findViewById(R.id.blank_view));
		ThemeManager.getInstance().applyItemBackground(headerLayout);
		ThemeManager.getInstance().applyStyle(context,
				findViewById(R.id.select_layout_text));
		ThemeManager.getInstance().applyBackground(context, findViewById(R.id.title_layout));
		ThemeManager.getInstance().applyStyle(context, accountList);
	}
}
