/*
 * Lists the fans or followed users of one user and lets the viewer unfollow people from their own
 * following list. onAttach reads the uid and type from the arguments, and loadData uses them. The
 * SubscribeListEvent reply goes to the base class's handleResult. A tap opens that user's center;
 * a long press asks to unfollow. Both store the row position and item in fields. The
 * SubscribeUserEvent handler later compares these with the reply, so only the row it concerns is
 * removed. Every action also logs an analytics event with the viewing user's id.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.SubscribeUserAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetUserSubscribeListVar.SubscribeUser;
import com.duowan.bbs.comm.SubscribeUserEvent;
import com.duowan.bbs.event.SubscribeListEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class FansAndFollowersFragment extends BaseRecyclerViewFragment {

    private ProgressDialogFragment progressDialog;

    /**
     * 0 stands for the signed-in user, both in analytics and in the own-list check.
     */
    private int uid;
    private String type;
    /**
     * Item and position from the last tap or long press; the SubscribeUserEvent handler uses them
     * to pick the row to remove.
     */
    private SubscribeUser subscribeUser;
    private int position;

    public static FansAndFollowersFragment newInstance() {
        return new FansAndFollowersFragment();
    }

    /**
     * Reading the arguments on attach sets uid and type before the view is created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
            type = getArguments().getString("com.duowan.bbs.TYPE");
        }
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
    public int getPageSize() {
        // Integer.MAX_VALUE as the page size treats the whole list as one page.
        return Integer.MAX_VALUE;
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new SubscribeUserAdapter(getActivity(), type, new SubscribeUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final SubscribeUser item) {
                subscribeUser = item;
                FansAndFollowersFragment.this.position = position;
                UserCenterActivity.start(getActivity(), item.uid);
                final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                // Any type other than "follower" is logged under the following-list event name.
                String eventName = type.equals("follower") ? "我的粉丝_点击用户" : "我的关注_点击用户";
                MobclickAgent.onEvent(getContext(), eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(userId));
                        put("click_uid", String.valueOf(item.uid));
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, final SubscribeUser item) {
                subscribeUser = item;
                FansAndFollowersFragment.this.position = position;

                // The prompt is offered for every list type; its result is acted on only for the
                // signed-in user's following list.
                showUnfollowConfirm();
                final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), "我的关注页_长按用户", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(userId));
                        put("longclick_uid", String.valueOf(item.uid));
                    }
                });
            }
        });
    }

    @Override
    public void loadData(int page, boolean refresh) {
        ForumApi.loadSubscribeList(uid, type, page, refresh);
    }

    public void onEventMainThread(SubscribeListEvent event) {
        if (getActivity() == null) {
            return;
        }
        // list stays null on failure; handleResult gets the success flag, whether login is needed
        // and the request's page index.
        ArrayList list = null;
        if (event.isSuccess()) {
            list = event.rsp.Variables.list;
        }
        handleResult(event.isSuccess(), event.rsp != null && event.rsp.needLogin(), event.req.pageIndex, list, 1);
    }

    public void onEventMainThread(SubscribeUserEvent event) {
        // The progress dialog is closed for every reply, including ones the checks below ignore.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // only the current user's own following list reacts to subscription changes
        if (getActivity() == null ||
                !(uid == 0 || CurrentUserHolder.getCurrentUser().isLoggedIn() && uid == CurrentUserHolder.getCurrentUser().getUserId()) || !type.equals("following")) {
            return;
        }

        if (event.isSuccess()) {
            // A successful follow reloads the list from page 0; a successful unfollow removes the
            // stored row only if the reply's uid matches the stored user.
            if (event.req.isSubscribe.equals("on")) {
                loadData(0, false);
            } else {
                if (event.req.uid == subscribeUser.uid) {
                    removeItem(position);
                }
            }
        } else {
            // Failed follow replies are ignored. A failed unfollow of the stored user opens login
            // if the server asks for it; otherwise it shows the server message or a fixed failure
            // text.
            if (event.req.isSubscribe.equals("del")) {
                if (event.req.uid == subscribeUser.uid) {
                    if (event.rsp != null && event.rsp.needLogin()) {
                        Intent loginIntent = LoginManager.createLoginIntent(getActivity());
                        startActivityForResult(loginIntent, 1);
                    } else if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                        ToastUtil.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        ToastUtil.makeText(getActivity(), R.string.attention_cancel_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Confirming shows a progress dialog and sends a "del" request for the stored user; the
     * SubscribeUserEvent reply dismisses the dialog.
     */
    private void showUnfollowConfirm() {
        new ConfirmPopup(getActivity(), getString(R.string.un_follow),
                new ConfirmPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        progressDialog = ProgressDialogFragment.newInstance();
                        progressDialog.show(getActivity());
                        ForumApi.subscribeUser(subscribeUser.uid, "del");
                        final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                        MobclickAgent.onEvent(getContext(), "我的关注页_取消关注用户", new HashMap<String, String>() {
                            {
                                put("uid", String.valueOf(userId));
                                put("subscribe_uid", String.valueOf(subscribeUser.uid));
                            }
                        });
                    }
                }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        }).show();
    }

}
