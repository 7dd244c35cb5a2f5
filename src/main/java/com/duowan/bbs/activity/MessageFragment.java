/*
 * Shows the message list, both as a tab of MainActivity and inside UserMessagesActivity, where it
 * also shows a back button. loadData only asks ForumApi for a page. The answer comes back as a
 * MessageListEvent on the main thread, which sets the adapter's new-notice value and passes the
 * list to the base class's handleResult. A login change reloads page 0, and a logout switches the
 * page to state 4.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.MessageAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.event.MessageListEvent;
import com.duowan.bbs.login.UserChangedEvent;

import java.util.ArrayList;

public class MessageFragment extends BaseRecyclerViewFragment {

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new MessageAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reserves a bottom margin equal to the tab bar height, keeping the list's last rows clear
        // of MainActivity's tab bar; the cast requires a FrameLayout parent.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_tab_height));
    }

    @Override
    public void initHeader() {
        super.initHeader();
        LayoutInflater.from(getActivity()).inflate(R.layout.message_title_bar_view, headerLayout, true);
        View backButton = headerLayout.findViewById(R.id.iv_back);
        // The back button appears only in UserMessagesActivity, where it closes the activity.
        if (getActivity() instanceof UserMessagesActivity) {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
        }
        headerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public void loadData(int currentPage, boolean discardCache) {
        ForumApi.loadMessages(currentPage, discardCache);
    }

    public void onEventMainThread(MessageListEvent event) {
        // An event can arrive after the fragment is detached; the handler then ignores it.
        if (getActivity() == null) {
            return;
        }
        // On failure the list stays null, and handleResult receives null with the failure flag.
        ArrayList<GetChatListVar.ChatListItem> list = null;
        if (event.isSuccess()) {
            list = event.response.Variables.rs;
        }
        // The new-notice value is applied even when isSuccess is false, as long as the response
        // carries Variables.
        if (event.response != null && event.response.Variables != null) {
            ((MessageAdapter) adapter).setNewNotice(event.response.Variables.newnotice);
        }
        // The request's start value is passed on as the page position, and the need-login flag is
        // false whenever there is no response.
        handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.start, list, 2);
    }

    @Override
    public void onEventMainThread(UserChangedEvent event) {
        if (event.account.isLoggedIn()) {
            loadData(0, false);
        } else {
            setState(4);
        }
    }
}
