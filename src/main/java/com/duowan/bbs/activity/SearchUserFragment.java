/*
 * Shows user search results as a list and lets the user follow a listed user or open that user's
 * profile. Searches go out through ForumApi and come back as SearchUserEvent, whose items are
 * passed to the base list's handleResult. Follow requests come back as SubscribeUserEvent. The
 * adapter callbacks store the tapped item and its list position in selectedUser and position, and
 * the subscribe handler relies on both to update that row, so it applies a result only when the
 * result's uid matches the last tapped user.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.SearchUserAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.event.SearchUserEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchUserFragment extends BaseRecyclerViewFragment {

    /**
     * Seeded from the host SearchActivity's keyword on the first load, then replaced by the
     * request carried in each SearchUserEvent, so later page loads reuse the keyword of the latest
     * result.
     */
    private SearchReq searchReq;
    private ProgressDialogFragment progressDialog;

    /**
     * The item and adapter position of the last tapped row, shared between the click callbacks and
     * the SubscribeUserEvent handler, which changes the item and replaces the row at this
     * position.
     */
    private SearchUserListVar.SearchUserItem selectedUser;
    private int position;

    public static SearchUserFragment newInstance() {
        SearchUserFragment fragment = new SearchUserFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setState(2);
    }

    @Override
    public int getPageSize() {
        // The largest int value; loadData never sends it, because ForumApi.searchUsers takes only
        // the keyword, page index and cache flag.
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseListAdapter createAdapter() {
        SearchUserAdapter adapter = new SearchUserAdapter(getActivity(), new SearchUserAdapter.OnUserClickListener() {
            @Override
            public void onSubscribeClick(int position, SearchUserListVar.SearchUserItem item) {
                // The row is recorded first because the subscribe result arrives later as an event
                // that carries no reference to the row.
                selectedUser = item;
                SearchUserFragment.this.position = position;
                // A new dialog is shown for each tap and dismissed when the next
                // SubscribeUserEvent arrives.
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.show(getActivity());
                ForumApi.subscribeUser(item.uid, "on");
            }

            @Override
            public void onUserClick(int position, SearchUserListVar.SearchUserItem item) {
                selectedUser = item;
                SearchUserFragment.this.position = position;
                UserCenterActivity.start(getActivity(), item.uid);
            }
        });
        return adapter;
    }

    @Override
    public void loadData(int pageIndex, boolean fromCache) {
        // The keyword is read from the host activity only while searchReq is unset; the cast
        // requires the fragment to live in SearchActivity.
        if (searchReq == null) {
            String keyword = ((SearchActivity) getActivity()).getKeyword();
            searchReq = new SearchReq(keyword, pageIndex, "yes");
        }
        // With an empty keyword nothing is requested, and the list keeps whatever state was last
        // set.
        if (!TextUtils.isEmpty(searchReq.keyword)) {
            ForumApi.searchUsers(searchReq.keyword, pageIndex, fromCache);
        }
    }

    /**
     * The keyword is not stored here: searchReq picks it up only when the matching SearchUserEvent
     * returns. An empty keyword still hides the keyboard but starts no search and logs nothing.
     */
    public void search(final String keyword) {
        hideKeyboard();
        if (!TextUtils.isEmpty(keyword)) {
            setState(1);
            // A new search always starts at page 0 and allows cached data.
            ForumApi.searchUsers(keyword, 0, true);

            // Logs an analytics event through MobclickAgent carrying the current user's id and the
            // keyword; the double-brace form builds an anonymous HashMap subclass.
            MobclickAgent.onEvent(getContext(), "搜索页_搜索用户", new HashMap<String, String>() {{
                put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                put("keyword", keyword);
            }});
        }
    }

    private void hideKeyboard() {
        // Hiding the soft keyboard needs the window token of a focused view; if nothing has focus,
        // nothing is hidden.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void onEventMainThread(SearchUserEvent event) {
        // Events that arrive after the fragment has left its activity are dropped.
        if (getActivity() == null) return;
        searchReq = event.req;
        // Items are read only on success; on failure null is passed, and the login-required flag
        // is handed to handleResult alongside it.
        ArrayList<SearchUserListVar.SearchUserItem> items = event.isSuccess() ? event.rsp.Variables.searchresult : null;
        handleResult(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, items, 1);
    }

    public void onEventMainThread(SubscribeUserEvent event) {
        // The dialog is dismissed before the detach check, so it closes even when the fragment has
        // no activity any more.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (getActivity() == null) return;
        // Results for any uid other than the last tapped user are ignored.
        if (event.req.uid == selectedUser.uid) {
            // If the tapped user is the signed-in user, the result is dropped with no toast and no
            // row update.
            if (selectedUser.uid == CurrentUserHolder.getCurrentUser().getUserId()) {
                return;
            }
            if (event.isSuccess()) {
                if ("on".equals(event.req.isSubscribe)) {
                    ToastUtil.makeText(getActivity(), R.string.attention_success, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                    selectedUser.is_subscribe = 1;
                } else {
                    ToastUtil.makeText(getActivity(), R.string.attention_cancel_success, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                    selectedUser.is_subscribe = 0;
                }
                // Writes the new is_subscribe value back into the list at the position saved when
                // the row was tapped.
                replaceItem(position, selectedUser);
            } else if (event.rsp != null && event.rsp.needLogin()) {
                // A login-required failure opens the login screen with request code 1.
                startActivityForResult(LoginManager.createLoginIntent(getActivity()), 1);
            } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                ToastUtil.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtil.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
