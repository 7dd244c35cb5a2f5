/*
 * Feeds the blacklist into the shared paged-list base. loadData asks ForumApi for a page, and the
 * matching BlacklistEvent is handed to handleResult as a page-numbered (type 1) result.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.BlacklistAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.event.BlacklistEvent;

public class BlacklistFragment extends BaseRecyclerViewFragment {

	public static BlacklistFragment newInstance() {
		return new BlacklistFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public BaseListAdapter createAdapter() {
		return new BlacklistAdapter(getActivity());
	}

	@Override
	public void loadData(int page, boolean showcache) {
		ForumApi.loadBlacklist(page, showcache);
	}

	public void onEventMainThread(BlacklistEvent event) {
		if (getActivity() == null) {
			return;
		}
		// The request's pageIndex becomes the result page, so index 0 or 1 replaces the list. The
		// list is read only on success, and needLogin is checked only when a response exists.
		handleResult(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex,
				event.isSuccess() ? event.rsp.Variables.list : null, 1);
	}
}
