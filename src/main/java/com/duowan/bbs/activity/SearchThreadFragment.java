/*
 * Thread search results list built on BaseRecyclerViewFragment. A search starts from
 * searchThreads, called by SearchActivity, or from loadData when paging. Results arrive as a
 * SearchResultEvent, whose request is kept in searchReq so later pages reuse the same keyword. The
 * host must be a SearchActivity.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.SearchResultAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.event.SearchResultEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchThreadFragment extends BaseRecyclerViewFragment {

    private SearchReq searchReq;

    public static SearchThreadFragment newInstance() {

        return new SearchThreadFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets state 2 on creation, before any search; searchThreads later sets state 1.
        setState(2);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new SearchResultAdapter(getActivity());
    }

    @Override
    public void loadData(int page, boolean forceUpdate) {

        // The first call takes the keyword from the activity's input. After a result arrives,
        // searchReq holds that result's request, so paging keeps the searched keyword even if the
        // input changed.
        if (searchReq == null) {
            String keyword = ((SearchActivity) getActivity()).getKeyword();
            searchReq = new SearchReq(keyword, page, "yes");
        }

        // An empty keyword sends no request.
        if (!TextUtils.isEmpty(searchReq.keyword)) {
            ForumApi.searchThreads(searchReq.keyword, page, forceUpdate);
        }

    }

    /**
     * Hides the keyboard even for an empty keyword, which sends nothing. Otherwise it asks for
     * page 0 with forceUpdate true and logs the uid and keyword.
     */
    public void searchThreads(final String keyword) {
        hideKeyboard();
        if (!TextUtils.isEmpty(keyword)) {
            setState(1);
            ForumApi.searchThreads(keyword, 0, true);
            MobclickAgent.onEvent(getContext(), "搜索页_搜索帖子", new HashMap<String, String>() {
                {
                    put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                    put("keyword", keyword);
                }
            });
        }
    }

    // hides the soft keyboard of the focused view
    private void hideKeyboard() {
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            ((InputMethodManager) getActivity().getSystemService(
                    Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public void onEventMainThread(SearchResultEvent e) {
        if (getActivity() == null)
            return;

        // Stores the request for later paging. datas is null on failure, and needLogin counts as
        // false when there is no response.
        searchReq = e.request;
        ArrayList datas = e.isSuccess() ? e.response.Variables.searchresult : null;
        ((SearchResultAdapter) adapter).setKeyword(searchReq.keyword);
        handleResult(e.isSuccess(), e.response == null ? false : e.response.needLogin(), e.request.pageIndex, datas, 1);
    }
}
