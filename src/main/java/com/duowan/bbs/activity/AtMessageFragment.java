/*
 * Pages through the current user's @-mention notices. loadData asks ForumApi for a page, and the
 * answer comes back as an AtMessageListEvent to onEventMainThread. That handler passes the outcome
 * and the notice list to handleResult, which feeds the AtMessageAdapter built in createAdapter.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;

import com.duowan.bbs.adapter.AtMessageAdapter;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.event.AtMessageListEvent;

public class AtMessageFragment extends BaseRecyclerViewFragment {

    public static AtMessageFragment newInstance() {
        Bundle args = new Bundle();
        AtMessageFragment fragment = new AtMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public AtMessageAdapter createAtMessageAdapter() {
        return new AtMessageAdapter(getActivity());
    }

    @Override
    public void loadData(int page, boolean isNextPage) {
        ForumApi.loadAtMessages(page, isNextPage);
    }

    public void onEventMainThread(AtMessageListEvent event) {
        // The event can arrive after the fragment has detached, and handleResult then has no
        // activity to work with.
        if (getActivity() == null) {
            return;
        }
        // Variables is read only on success, and needLogin only when response is non-null, so a
        // failed or empty response never dereferences a null body.
        handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.page,
                event.isSuccess() ? event.response.Variables.noticelist : null, 1);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return createAtMessageAdapter();
    }

}
