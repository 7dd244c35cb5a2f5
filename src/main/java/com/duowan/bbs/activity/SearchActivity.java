/*
 * Search screen with two tabs, threads and users. Each tab is backed by a fragment in one
 * container, added on first selection and after that shown or hidden. The tab index survives
 * recreation through the saved bundle, and both fragments are found again by tag so they are not
 * added twice. The keyboard's search action sends the input text to the fragment of the current
 * tab, and tapping a tab clears the input.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View threadTab, userTab;
    private View threadDivider, userDivider;
    private EditText searchInput;

    private SearchThreadFragment threadFragment;
    private SearchUserFragment userFragment;

    /**
     * Index into tabIds: 0 for threads, 1 for users; it picks the target of submitSearch.
     */
    private int currentTab;
    private static final int[] tabIds = {R.id.fl_search_thread_tab, R.id.fl_search_user_tab};

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        threadTab = findViewById(R.id.fl_search_thread_tab);
        threadTab.setOnClickListener(this);
        threadDivider = findViewById(R.id.search_thread_divider);
        userTab = findViewById(R.id.fl_search_user_tab);
        userTab.setOnClickListener(this);
        userDivider = findViewById(R.id.search_user_divider);

        searchInput = (EditText) findViewById(R.id.et_search);
        searchInput.setSelected(true);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        // A saved index outside 0..1 falls back to the thread tab. The fragments are looked up by
        // tag so the ones the system restored are reused.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("com.duowan.bbs.INDEX");
            if (currentTab < 0 || currentTab >= tabIds.length) {
                currentTab = 0;
            }

            threadFragment = (SearchThreadFragment) getSupportFragmentManager().findFragmentByTag("searchThreadFragment");
            userFragment = (SearchUserFragment) getSupportFragmentManager().findFragmentByTag("searchUserFragment");
        }

        // On a fresh start currentTab is still 0, so the thread tab opens first.
        selectTab(currentTab);
    }

    /**
     * For each tab, compares the wanted state with the view's isSelected and touches only a tab
     * whose state changes. Moving from threads to users hides the thread fragment and adds or
     * shows the user fragment in one transaction. Picking the tab that is already selected leaves
     * the transaction empty, so nothing is committed.
     */
    private void selectTab(int index) {
        int selectedId = tabIds[index];
        currentTab = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean flag = selectedId == R.id.fl_search_thread_tab;
        if (flag != threadTab.isSelected()) {
            threadTab.setSelected(flag);
            threadDivider.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (flag) {
                if (threadFragment != null) {
                    transaction.show(threadFragment);
                } else {
                    threadFragment = SearchThreadFragment.newInstance();
                    transaction.add(R.id.fragment_container, threadFragment, "searchThreadFragment");
                }
            } else {
                if (threadFragment != null) {
                    transaction.hide(threadFragment);
                }
            }
        }

        flag = selectedId == R.id.fl_search_user_tab;
        if (flag != userTab.isSelected()) {
            userTab.setSelected(flag);
            userDivider.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (flag) {
                if (userFragment != null) {
                    transaction.show(userFragment);
                } else {
                    userFragment = SearchUserFragment.newInstance();
                    transaction.add(R.id.fragment_container, userFragment, "searchUserFragment");
                }
            } else {
                if (userFragment != null) {
                    transaction.hide(userFragment);
                }
            }
        }
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    public String getKeyword() {
        return searchInput.getText().toString();
    }

    /**
     * Relies on selectTab having created the fragment for the current tab.
     */
    private void submitSearch() {
        String keyword = getKeyword();
        if (currentTab == 0) {
            threadFragment.searchThreads(keyword);
        } else {
            userFragment.search(keyword);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.duowan.bbs.INDEX", currentTab);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            onBackPressed();
            return;
        }

        // Every tab tap clears the query, even a tap on the tab that is already selected.
        searchInput.setText(null);

        for (int i = 0; i < tabIds.length; i++) {
            int id = tabIds[i];
            if (id == v.getId()) {
                selectTab(i);
                break;
            }
        }
    }
}
