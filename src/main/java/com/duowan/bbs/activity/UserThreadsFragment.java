package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.UserThreadsAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.event.UserThreadsEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves one user's threads, taking the uid from the "com.duowan.bbs.UID" argument read via
 * getArguments().
 */
public class UserThreadsFragment extends BaseRecyclerViewFragment {

    private int uid;
    private int perPage;

    public static UserThreadsFragment newInstance() {
        return new UserThreadsFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new UserThreadsAdapter(getActivity(), new UserThreadsAdapter.OnThreadClickListener() {
            @Override
            public void onThreadClick(GetUserThreadsVar.ThreadItem thread) {
                ThreadActivity.start(getActivity(), thread.tid);
                String act = "我的帖子页_点击主题";
                // The "TA" label is used only for a positive uid other than the current user's. A
                // uid of 0, or the user's own uid, keeps the "我的" label.
                if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
                    act = "TA的帖子页_点击主题";
                }
                // uid 0 stands for the logged-in user
                final int finalUid = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), act, new HashMap<String, String>() {{
                    put("uid", String.valueOf(finalUid));
                    // The "fid" parameter carries the thread's tid.
                    put("fid", String.valueOf(thread.tid));
                }});
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs before super.onViewCreated, so any loadData call made from there requests this
        // uid rather than 0.
        uid = getArguments().getInt(
                "com.duowan.bbs.UID");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int pageIndex, boolean isAutoLoading) {
        ForumApi.getUserThreads(uid, pageIndex, isAutoLoading);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    /**
     * Ignores events while getActivity() returns null.
     */
    public void onEventMainThread(UserThreadsEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Every thread result arrives as this event type, so results for other uids are skipped.
        if (event.request.uid == uid) {
            // Stays null on failure. handleResult then gets the outcome flags without a list.
            ArrayList<GetUserThreadsVar.ThreadItem> threads = null;
            if (event.isSuccess()) {
                threads = event.response.Variables.data;
                perPage = event.response.Variables.perpage;
            }
            // A failed event may carry no response, so needLogin is only asked when a response
            // exists.
            handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.pageIndex, threads, 1);
        }
    }

}
