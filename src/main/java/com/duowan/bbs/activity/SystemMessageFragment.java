/*
 * Shows the notice list on top of BaseRecyclerViewFragment. loadData asks ForumApi for the
 * notices, and the NoticeListEvent reply is passed to handleResult. AddFriendEvent results are
 * reported as toasts.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.SystemMessageAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.event.AddFriendEvent;
import com.duowan.bbs.event.NoticeListEvent;
import com.duowan.bbs.widget.ToastUtil;

import java.util.ArrayList;

public class SystemMessageFragment extends BaseRecyclerViewFragment {

    @Override
    public BaseListAdapter createAdapter() {
        return newAdapter();
    }

    public static SystemMessageFragment newInstance() {
        return new SystemMessageFragment();
    }

    public SystemMessageAdapter newAdapter() {
        return new SystemMessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundResource(R.color.background);
    }

    @Override
    public int getPageSize() {
        // Integer.MAX_VALUE as the page size means the whole notice list is treated as one page.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData(int page, boolean isRefresh) {
        // The page number is ignored; only the refresh flag reaches the API.
        ForumApi.loadNoticeList(isRefresh);
    }

    public void onEventMainThread(NoticeListEvent event) {
        // Events are dropped while getActivity() is null, because it is needed for the toasts and
        // the adapter.
        if (getActivity() == null)
            return;
        // On failure no list is passed, and the success flag alone tells handleResult what
        // happened.
        final ArrayList data = event.isSuccess() ? event.response.Variables.noticelist : null;
        // The login check runs only when a response exists, so a failure with no response is not
        // treated as needing login.
        handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), 0, data, 1);
    }

    public void onEventMainThread(AddFriendEvent event) {
        if (getActivity() == null)
            return;
        // A failure uses the server's message when response, Message and messagestr are all
        // non-null, and otherwise shows a fixed text.
        if (event.isSuccess())
            ToastUtil.makeText(getActivity(), event.response.Message.messagestr, R.drawable.pic_success, Toast.LENGTH_SHORT).show();
        else if (event.response != null && event.response.Message != null
                && event.response.Message.messagestr != null)
            ToastUtil.makeText(getActivity(), event.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        else
            ToastUtil.makeText(getActivity(), "加好友失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
    }
}
