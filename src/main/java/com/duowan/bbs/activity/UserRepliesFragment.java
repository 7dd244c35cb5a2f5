/*
 * Shows one user's replies as a paged list on top of BaseRecyclerViewFragment. loadData sends a
 * page request to ForumApi, and the result comes back as a UserRepliesEvent on the main thread.
 * That event is checked against this fragment's uid and passed to handleResult. Tapping a reply
 * opens ThreadActivity and logs an analytics event with the user and thread ids.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.UserRepliesAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.event.UserRepliesEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves one user's replies, taking the uid from the "com.duowan.bbs.UID" argument read via
 * getArguments().
 */
public class UserRepliesFragment extends BaseRecyclerViewFragment {

    private int uid;
    private int perPage;

    public static UserRepliesFragment newInstance() {
        return new UserRepliesFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new UserRepliesAdapter(getActivity(), new UserRepliesAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(GetUserRepliesVar.UserReplyItem thread) {
                ThreadActivity.start(getActivity(), thread.tid);
                // The "my page" event name is used unless uid is positive and differs from the
                // logged-in user's id. For example, uid 0 or the user's own id both keep the first
                // name.
                String act = "我的帖子页_点击回复";
                if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
                    act = "TA的帖子页_点击回复";
                }
                // uid 0 stands for the logged-in user
                final int finalUid = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), act, new HashMap<String, String>() {{
                    put("uid", String.valueOf(finalUid));
                    // The "fid" entry carries the thread id.
                    put("fid", String.valueOf(thread.tid));
                }});
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // If the argument is missing, Bundle.getInt returns 0. The value is read before
        // super.onViewCreated so uid is set before the base class's setup runs.
        uid = getArguments().getInt(
                "com.duowan.bbs.UID");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData(int pageIndex, boolean isAutoLoading) {
        ForumApi.getUserReplies(uid, pageIndex, isAutoLoading);
    }

    @Override
    public int getPageSize() {
        return 0;
    }

    /**
     * Ignores events while getActivity() returns null.
     */
    public void onEventMainThread(UserRepliesEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Events for requests made with a different uid are ignored, so they never reach this
        // list.
        if (event.request.uid == uid) {
            ArrayList<GetUserRepliesVar.UserReplyItem> replies = null;
            // On failure the list stays null, and needLogin is checked only when a response
            // exists.
            if (event.isSuccess()) {
                replies = event.response.Variables.data;
                perPage = event.response.Variables.perpage;
            }
            handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.pageIndex, replies, 1);
        }
    }

}
