/*
 * Lists the current user's collected threads in the paged list of the base class, opens a thread
 * on tap, and asks before removing one on long press. Loading and unfavouring go through ForumApi
 * and come back as EventBus events. selectedItem and position remember the last item tapped or
 * long-pressed, so the FavourEvent handler can match the response's tid and remove the row at that
 * position. The page size comes from the server's perpage and is 0 until the first successful
 * response.
 */
package com.duowan.bbs.activity;

import android.widget.PopupWindow;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.adapter.CollectionAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.event.CollectionListEvent;
import com.duowan.bbs.event.FavourEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCollectionsFragment extends BaseRecyclerViewFragment {

    private int perPage;
    private GetUserCollectionsVar.CollectionItem selectedItem;
    /**
     * List position of the last tapped or long-pressed item; removeItem uses it after a successful
     * unfavour.
     */
    private int position;
    private ProgressDialogFragment progressDialog;

    public static UserCollectionsFragment newInstance() {
        return new UserCollectionsFragment();
    }

    @Override
    public BaseListAdapter createAdapter() {
        return new CollectionAdapter(getActivity(), new CollectionAdapter.CollectionItemListener() {
            @Override
            public void onItemClick(int pos, final GetUserCollectionsVar.CollectionItem item) {
                // Remembered on a tap as well, so an unfavour event for this tid, wherever it was
                // sent, removes this row.
                position = pos;
                selectedItem = item;
                ThreadActivity.start(getActivity(), item.tid);
                MobclickAgent.onEvent(getContext(), "我的收藏页_点击收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                        put("tid", String.valueOf(item.tid));
                    }
                });
            }

            @Override
            public void onItemLongClick(int pos, final GetUserCollectionsVar.CollectionItem item) {
                position = pos;
                selectedItem = item;
                showUnfavourConfirm();
                MobclickAgent.onEvent(getContext(), "我的收藏页_长按收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                        put("tid", String.valueOf(item.tid));
                    }
                });
            }
        });
    }

    @Override
    public void loadData(int page, boolean fromCache) {
        ForumApi.loadUserCollections(0, page, fromCache);
    }

    @Override
    public int getPageSize() {
        return perPage;
    }

    public void onEventMainThread(CollectionListEvent event) {
        if (getActivity() == null) {
            // not attached to activity
            return;
        }

        // On failure the list stays null and perPage keeps its last value.
        ArrayList<GetUserCollectionsVar.CollectionItem> collectionItems = null;
        if (event.isSuccess()) {
            collectionItems = event.response.Variables.list;
            perPage = event.response.Variables.perpage;
        }
        // Login is flagged as needed only when a response exists and asks for it.
        handleResult(event.isSuccess(), event.response != null && event.response.needLogin(), event.request.pageIndex,
                collectionItems, 1);
    }

    /**
     * Dismisses the dialog before the attachment check. A successful favour reloads through
     * loadData(0, false). A successful unfavour of the selected thread removes its row. A failed
     * one asks for login (request code 1), or else shows the server message or a generic toast.
     */
    public void onEventMainThread(FavourEvent event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (getActivity() == null) {
            // not attached to activity
            return;
        }
        if (event.isSuccess()) {
            if (event.request.favor) {
                loadData(0, false);
            } else if (event.request.tid == selectedItem.tid) {
                removeItem(position);
            }
        } else {
            if (!event.request.favor && event.request.tid == selectedItem.tid) {
                if (event.response != null && event.response.needLogin()) {
                    startActivityForResult(LoginManager.createLoginIntent(getActivity()), 1);
                } else if (event.response != null && event.response.Message != null && event.response.Message.messagestr != null) {
                    ToastUtil.makeText(getActivity(), event.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else if (event.error != null) {
                    ToastUtil.makeText(getActivity(), "取消收藏失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showUnfavourConfirm() {
        // On confirm, a progress dialog is shown, and the next FavourEvent dismisses it; the
        // dismiss listener does nothing.
        ConfirmPopup confirmPopup = new ConfirmPopup(getActivity(), getString(R.string.cancel_favour), new ConfirmPopup.OnConfirmListener() {
            @Override
            public void onConfirm() {
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.show(getActivity());
                ForumApi.favourThread(selectedItem.tid, false);
                MobclickAgent.onEvent(getContext(), "我的收藏页_取消收藏", new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                        put("tid", String.valueOf(selectedItem.tid));
                    }
                });
            }
        }, new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        confirmPopup.show();
    }
}
