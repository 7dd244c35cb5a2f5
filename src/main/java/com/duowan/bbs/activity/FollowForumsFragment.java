/*
 * Lists the forums a user follows, sorted by pvalue, and lets the signed-in user unfollow forums
 * from their own list. loadData fetches the list for uid. The ForumListEvent reply for that uid is
 * sorted and passed to the base class. On the own list, a long press stores the row and forum,
 * asks for confirmation and sends the unfollow. The ForumSubscribeEvent handler checks that the
 * reply covers that forum, then removes the row or reports the failure. Sign results update the
 * adapter's game id, taps open the forum page, and each action logs analytics.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.AttentionForumAdapter;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetAttentionListVar.AttentionForum;
import com.duowan.bbs.event.ForumListEvent;
import com.duowan.bbs.event.ForumSubscribeEvent;
import com.duowan.bbs.event.SignResultEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class FollowForumsFragment extends BaseRecyclerViewFragment<AttentionForum> {

    /**
     * Set from the arguments; 0 or the signed-in user's id means the own list, and any other
     * positive id means another user's list.
     */
    private int uid;
    private ProgressDialogFragment progressDialog;

    /**
     * Row position and forum from the last tap or long press; while forum is null, subscription
     * replies are ignored.
     */
    private int position;
    private AttentionForum forum;

    public static FollowForumsFragment newInstance() {
        return new FollowForumsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // uid is read before super is called, so it is already set for anything the base class
        // starts there.
        if (getArguments() != null) {
            uid = getArguments().getInt("com.duowan.bbs.UID");
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new AttentionForumAdapter(getActivity(), new AttentionForumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, final AttentionForum item) {
                FollowForumsFragment.this.position = position;
                forum = item;
                AttentionActivity.start(getActivity(), item.fid);

                // A positive uid that is not the signed-in user's marks another user's list and
                // selects that event name.
                String eventName = uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId() ? "TA关注的版块页_点击版块" : "我关注的版块页_点击版块";
                final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(userId));
                        put("fid", String.valueOf(item.fid));
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, final AttentionForum item) {
                // Another user's list offers no unfollowing.
                if (uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
                    return;
                }

                FollowForumsFragment.this.position = position;
                forum = item;

                showUnfollowConfirm();
                final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                MobclickAgent.onEvent(getContext(), "我关注的版块页_长按版块", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(userId));
                        put("fid", String.valueOf(item.fid));
                    }
                });
            }
        });
    }

    @Override
    public int getPageSize() {
        // Integer.MAX_VALUE as the page size treats the whole list as one page.
        return Integer.MAX_VALUE;
    }

    @Override
    public void loadData(int page, boolean refresh) {
        // page and refresh are not used; the whole list for uid is fetched each time.
        ForumApi.getAttentionList(uid);
    }

    public void onEventMainThread(ForumListEvent event) {
        // Replies requested for a different uid are dropped.
        if (event.request.uid != uid || getActivity() == null) {
            return;
        }
        ArrayList list = null;
        if (event.isSuccess()) {
            list = event.response.Variables.forumlist;
            ((AttentionForumAdapter) adapter).setPlevelSetting(event.response.Variables.plevel_setting);
            if (list != null && list.size() > 0) {
                // highest pvalue first
                Collections.sort(list, new Comparator() {
                    @Override
                    public int compare(Object o, Object o1) {
                        return compareForums((AttentionForum) o, (AttentionForum) o1);
                    }

                    public int compareForums(AttentionForum f1, AttentionForum f2) {
                        // Descending by pvalue: with f1 at 10 and f2 at 25 the result is 15, so f2
                        // sorts first.
                        return f2.pvalue - f1.pvalue;
                    }
                });
            }
        }
        // The page index is always 1 because the list is fetched as a single page.
        handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), 1, list, 1);
    }

    public void onEventMainThread(SignResultEvent event) {
        // Only successful sign results update the adapter.
        if (getActivity() == null || !event.isSuccess()) {
            return;
        }
        ((AttentionForumAdapter) adapter).setGameId(event.response.Variables.signdata.gameid);
    }

    public void onEventMainThread(ForumSubscribeEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Only the own list, after a row was tapped, handles results; another user's list keeps its
        // rows, since the signed-in user's follows are not theirs.
        if (getActivity() == null || forum == null || uid > 0 && uid != CurrentUserHolder.getCurrentUser().getUserId()) {
            return;
        }
        boolean match = false;
        // The reply's fid array can hold several forums; it is handled only if it contains the
        // stored forum.
        for (int fid : event.req.fids) {
            if (fid == forum.fid) {
                match = true;
                break;
            }
        }
        if (!match) {
            return;
        }

        if (event.isSuccess()) {
            // The row is removed at once, then the list is reloaded.
            removeItem(position);
            ForumApi.getAttentionList(uid);
        } else {
            // A failure opens login if the server asks for it, otherwise shows the server message
            // or a fixed text; the row stays in the list.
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

    private void showUnfollowConfirm() {
        new ConfirmPopup(getActivity(), getString(R.string.un_follow),
                new ConfirmPopup.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        progressDialog = ProgressDialogFragment.newInstance();
                        progressDialog.show(getActivity());
                        // Sends a one-element fid array, which the reply handler searches for
                        // forum.fid.
                        ForumApi.unfollowForums(new int[]{forum.fid});
                        final int userId = uid == 0 ? CurrentUserHolder.getCurrentUser().getUserId() : uid;
                        MobclickAgent.onEvent(getContext(), "我关注的版块页_取消关注版块", new HashMap<String, String>() {
                            {
                                put("uid", String.valueOf(userId));
                                put("fid", String.valueOf(forum.fid));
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
