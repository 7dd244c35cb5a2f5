/*
 * Hosts two tabs, threads and replies, for the uid passed in the intent extras, and shows each
 * tab's fragment in one shared container. The title and tab labels use the "TA" strings for
 * another user and the "my" strings otherwise. Fragments are created on first selection and then
 * shown or hidden. The tab index is saved across recreation, and restored fragments are found
 * again by tag. Each tab click also logs an analytics event.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.login.CurrentUserHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UserThreadsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The array order defines the tab index: 0 is threads and 1 is replies. The saved index refers
     * to this order.
     */
    private static final int[] TAB_IDS = new int[]{
            R.id.fl_threads_tab, R.id.fl_replies_tab
    };

    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserThreadsActivity.class);
        Bundle bundle = new Bundle();
        // The whole extras bundle is later handed to each fragment as its arguments, so both read
        // the same UID key.
        bundle.putInt("com.duowan.bbs.UID", uid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private View threadsTab;
    private View threadsDivider;
    private View repliesTab;
    private View repliesDivider;

    private UserThreadsFragment threadsFragment;
    private UserRepliesFragment repliesFragment;

    private int tabIndex;

    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_threads);
        // Without a UID extra the activity closes, and the return skips all view setup.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey("com.duowan.bbs.UID")) {
            finish();
            return;
        }

        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView threadText = (TextView) findViewById(R.id.tv_threads_tab);
        TextView replyText= (TextView) findViewById(R.id.tv_replies_tab);
        uid = getIntent().getExtras().getInt("com.duowan.bbs.UID");
        // The "TA" labels are used only for a positive uid that differs from the logged-in user's
        // id; 0 and the user's own id get the "my" labels.
        if(uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()){
            title.setText(getString(R.string.ta_threads));
            threadText.setText(getString(R.string.ta_posts));
            replyText.setText(getString(R.string.ta_replies));
        }else {
            title.setText(getString(R.string.my_threads));
            threadText.setText(getString(R.string.my_posts));
            replyText.setText(getString(R.string.my_replies));
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        threadsTab = findViewById(R.id.fl_threads_tab);
        threadsTab.setOnClickListener(this);
        threadsDivider = findViewById(R.id.threads_divider);
        repliesTab = findViewById(R.id.fl_replies_tab);
        repliesTab.setOnClickListener(this);
        repliesDivider = findViewById(R.id.replies_divider);
        if (savedInstanceState != null) {
            tabIndex = savedInstanceState.getInt("com.duowan.bbs.INDEX");
            // A saved index outside TAB_IDS falls back to the threads tab.
            if (tabIndex < 0 || tabIndex >= TAB_IDS.length) {
                tabIndex = 0;
            }
            // These are the fragments the framework restored. Keeping references to them lets
            // selectTab show or hide them instead of adding second copies.
            threadsFragment = (UserThreadsFragment) getSupportFragmentManager().findFragmentByTag("userThreadsFragment");
            repliesFragment = (UserRepliesFragment) getSupportFragmentManager().findFragmentByTag("userRepliesFragment");
        }
        // On a fresh start tabIndex is still 0, so the threads tab opens first.
        selectTab(tabIndex);
    }

    /**
     * Each block compares the wanted state with the tab view's isSelected(), so only tabs whose
     * state changes touch the transaction. For example, switching from threads to replies hides
     * threadsFragment and then adds or shows repliesFragment in the same commit.
     */
    private void selectTab(int index) {
        int id = TAB_IDS[index];
        this.tabIndex = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        {
            boolean firstSelected = (id == R.id.fl_threads_tab);
            if (firstSelected != threadsTab.isSelected()) {
                threadsTab.setSelected(firstSelected);
                threadsDivider.setVisibility(firstSelected ? View.VISIBLE : View.GONE);
                if (firstSelected) {
                    if (threadsFragment != null) {
                        ft.show(threadsFragment);
                    } else {
                        threadsFragment = UserThreadsFragment.newInstance();
                        threadsFragment.setArguments(getIntent().getExtras());
                        ft.add(R.id.fragment_container, threadsFragment, "userThreadsFragment");
                    }
                } else {
                    if (threadsFragment != null) {
                        ft.hide(threadsFragment);
                    }
                }
            }
        }
        {
            boolean secondSelected = (id == R.id.fl_replies_tab);
            if (secondSelected != repliesTab.isSelected()) {
                repliesTab.setSelected(secondSelected);
                repliesDivider.setVisibility(secondSelected ? View.VISIBLE : View.GONE);
                if (secondSelected) {
                    if (repliesFragment != null) {
                        ft.show(repliesFragment);
                    } else {
                        repliesFragment = UserRepliesFragment.newInstance();
                        repliesFragment.setArguments(getIntent().getExtras());
                        ft.add(R.id.fragment_container, repliesFragment, "userRepliesFragment");
                    }
                } else {
                    if (repliesFragment != null) {
                        ft.hide(repliesFragment);
                    }
                }
            }
        }
        // Selecting the tab that is already selected leaves the transaction empty, so nothing is
        // committed.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.duowan.bbs.INDEX", tabIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }else {
            // The clicked view is matched to its index in TAB_IDS. Any id other than the threads
            // tab falls into the replies branch for logging below.
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == v.getId()) {
                    selectTab(i);
                    break;
                }
            }
            String act;
            if (v.getId() == R.id.fl_threads_tab){
                act = "我的帖子页_我的主题";
                if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
                    act = "TA的帖子页_TA的主题";
                }
            }else {
                act = "我的帖子页_我的回复";
                if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
                    act = "TA的帖子页_TA的回复";
                }
            }
            // uid 0 stands for the logged-in user
            final int finalUid = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
            MobclickAgent.onEvent(this, act, new HashMap<String, String>() {{
                put("uid", String.valueOf(finalUid));
            }});
        }
    }
}
