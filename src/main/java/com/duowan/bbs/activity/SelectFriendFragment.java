/*
 * Lists the user's friends and returns the tapped one to the calling activity as the
 * "selected_friend" extra with RESULT_OK. A search box in the list header filters the loaded items
 * by username, and emptying the box reloads the list. Search mode starts when the soft keyboard
 * appears, as detected from the visible window frame, and ends through the cancel button. While it
 * lasts, pull-to-refresh is off and the activity's header is hidden. The host must be
 * SelectFriendActivity, because the result handler and setSearchMode both cast to it.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.FriendListAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.event.GetFriendEvent;

import java.util.ArrayList;

/**
 * 选择好友页面
 */
public class SelectFriendFragment extends BaseRecyclerViewFragment {

    private View searchView;
    private EditText searchEdit;
    private View cancelView;

    public static SelectFriendFragment newInstance() {
        SelectFriendFragment fragment = new SelectFriendFragment();
        return fragment;
    }

    @Override
    public int getPageSize() {
        // Passed to ForumApi.getFriends as the page size, so a single request asks for the largest
        // possible number of friends.
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseListAdapter createAdapter() {
        FriendListAdapter adapter = new FriendListAdapter(getActivity(), new FriendListAdapter.OnFriendSelectListener() {
            @Override
            public void onFriendSelected(GetFriendVar.FriendItem item) {
                // A null item is ignored and the screen stays open.
                if (item != null) {
                    Intent intent = new Intent();
                    intent.putExtra("selected_friend", item);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // The result is set before onBackPressed closes the activity, so the caller's
                    // onActivityResult receives the friend.
                    getActivity().onBackPressed();
                }
            }
        });
        return adapter;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        LayoutInflater.from(getActivity()).inflate(R.layout.search_box_view, headerLayout, true);
        searchView = headerLayout.findViewById(R.id.search_view);
        searchEdit = (EditText) headerLayout.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text filters, including spaces only, which trim to an empty
                // keyword inside filterFriends and match every name; a cleared field reloads the
                // full list.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    filterFriends();
                } else {
                    reloadItems();
                }
            }
        });

        cancelView = headerLayout.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // leave search mode shortly after hiding the keyboard
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSearchMode(false);
                        // Clearing the text fires afterTextChanged, which reloads the unfiltered
                        // list.
                        searchEdit.setText(null);
                    }
                }, 100);
            }
        });

        headerLayout.setVisibility(View.VISIBLE);
        // Starts outside search mode: activity header shown, cancel button hidden, white search
        // background.
        setSearchMode(false);

        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // heightDiff is the root height minus the visible frame height. For example, a
                // root of 1920 and a visible frame of 1100 give 820, which is above 1920 / 4 =
                // 480, so the keyboard counts as shown. This listener only turns search mode on;
                // only cancel turns it off.
                int heightDiff = headerLayout.getRootView().getHeight() - (r.bottom - r.top);
                boolean show = heightDiff > headerLayout.getRootView().getHeight() / 4;
                if (show) {
                    setSearchMode(true);
                }
            }
        });
    }

    @Override
    public void loadData(int pageIndex, boolean fromCache) {
        // The result comes back as GetFriendEvent, handled below.
        ForumApi.getFriends(0, pageIndex, getPageSize(), fromCache);
    }

    public void onEventMainThread(GetFriendEvent event) {
        if (getActivity() == null) return;
        ArrayList<GetFriendVar.FriendItem> items = null;
        if (event.isSuccess()) {
            items = event.rsp.Variables.list;
        }

        ((SelectFriendActivity)getActivity()).setActionBarShadow(items != null && items.size() > 0);
        // The search header is hidden when the load fails or returns no friends, so an empty list
        // shows no search box.
        headerLayout.setVisibility(((items != null && items.size() > 0) ? View.VISIBLE : View.GONE));
        // Failures pass null items, together with the login-required flag, to the base class.
        handleResult(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, items, 1);
    }

    private void filterFriends() {
        String keyword = searchEdit.getText().toString().trim();
        // Filters whatever getItems returns; the unchecked cast requires FriendItem elements. A
        // null or empty list leaves the display unchanged.
        ArrayList list = getItems();
        if (list != null && list.size() > 0) {
            ArrayList<GetFriendVar.FriendItem> srcList = (ArrayList<GetFriendVar.FriendItem>) list;
            ArrayList<GetFriendVar.FriendItem> destList = new ArrayList<>();
            for (GetFriendVar.FriendItem item : srcList) {
                // Case-sensitive substring match: "an" matches "Dan" but not "DAN", and an empty
                // keyword matches every name.
                if (item.username.contains(keyword)) {
                    destList.add(item);
                }
            }
            refreshItems(destList);
        }
    }

    private void setSearchMode(boolean searchMode) {
        // Refresh is disabled while searching and restored on exit, together with the activity
        // header.
        setRefreshEnabled(!searchMode);
        ((SelectFriendActivity)getActivity()).setHeaderVisible(!searchMode);
        searchEdit.setSelected(searchMode);
        if (searchMode) {
            searchView.setBackgroundResource(R.color.toolbar_bg);
            cancelView.setVisibility(View.VISIBLE);
        } else {
            searchView.setBackgroundResource(R.color.white);
            cancelView.setVisibility(View.GONE);
        }
    }

    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
