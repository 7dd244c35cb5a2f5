/*
 * Builds a scrollable list of forum groups, each with a horizontal grid of forums, from two server
 * results that arrive as EventBus events after ForumApi calls. ForumIndexEvent supplies the flat
 * forum index and ForumListEvent supplies the followed-forum list. Each result is stored in its
 * field, then updateGroups merges both into the groups list the adapter shows. setLoadState then
 * syncs the state view and the refresh layout. onCreateView must run before the events arrive,
 * because the handlers use the views and the adapter it creates. The fragment is registered on the
 * bus only between onViewCreated and onDestroyView.
 */
package com.duowan.bbs.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.SquareAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.event.ForumIndexEvent;
import com.duowan.bbs.event.ForumListEvent;
import com.duowan.bbs.login.UserChangedEvent;
import com.duowan.bbs.widget.AttentionSwipeRefreshLayout;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SquareHorizontalGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import de.greenrobot.event.EventBus;

public class SquareFragment extends BaseFragment {

    private LoadDataStateView loadDataStateView;
    private AttentionSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Flat index from the last successful ForumIndexEvent; null until one arrives, and
     * updateGroups builds nothing while it is null.
     */
    private ArrayList<ForumIndexVar.Forum> forums;
    /**
     * Followed forums for uid 0; null until loaded, and reset to null when the user changes.
     */
    private ArrayList<GetAttentionListVar.AttentionForum> attentionForums;

    /**
     * This list object is handed to the adapter's constructor, so updateGroups refills it in place
     * instead of replacing it.
     */
    private ArrayList<SquareAdapter.Group> groups = new ArrayList<>();
    private SquareAdapter adapter;

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.square, container, false);
        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.RetryListener() {
            @Override
            public void onRetry() {
                loadForums();
            }
        });
        refreshLayout = (AttentionSwipeRefreshLayout) view.findViewById(R.id.square_refresh_layout);
        refreshLayout.setCanChildScrollUpHandler(new AttentionSwipeRefreshLayout.CanScrollUpHandler() {
            @Override
            public boolean canChildScrollUp() {
                // Only load state 2 makes the refresh layout visible, so any other state reports
                // that it cannot scroll up.
                if (SquareFragment.this.loadDataStateView.getLoadDataState() != 2)
                    return false;
                if (SquareFragment.this.adapter.getItemCount() == 0)
                    return false;
                // Example: first visible child at position 0 with top -12 returns true, so a
                // downward drag scrolls the list back instead of starting a refresh; with top 0 it
                // returns false and the refresh can begin.
                int position = SquareFragment.this.layoutManager.getPosition(SquareFragment.this.layoutManager.getChildAt(0));
                return (position == 0 && SquareFragment.this.layoutManager.getChildAt(0).getTop() < 0)
                        || position > 0;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshForums();
            }
        });
        adapter = new SquareAdapter(getContext(), groups, new SquareHorizontalGridView.OnItemClickListener() {
            @Override
            public void onItemClick(final SquareHorizontalGridView.Item item) {
                AttentionActivity.start(getContext(), item.id);
                MobclickAgent.onEvent(getContext(), "广场_版块", new HashMap<String, String>() {{
                    put("fid", String.valueOf(item.id));
                }});
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.square_recycler_view);
        recyclerView.setItemViewCacheSize(10);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens before loadForums so that a fast reply is not missed.
        EventBus.getDefault().register(this);
        forums = null;
        attentionForums = null;
        updateGroups();
        // State 1 is what a later failed ForumIndexEvent turns into state 4.
        setLoadState(1);
        loadForums();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pull-to-refresh passes false to loadForumIndex, while the first load and retry pass true;
     * both paths also refetch the followed list for uid 0.
     */
    private void refreshForums() {
        ForumApi.loadForumIndex(false);
        ForumApi.getAttentionList(0);
    }

    private void loadForums() {
        ForumApi.loadForumIndex(true);
        ForumApi.getAttentionList(0);
    }

    public void onEventMainThread(UserChangedEvent event) {
        // Dropping the old user's follows and rebuilding clears every attended flag at once; the
        // follows are fetched again only when the new account is logged in.
        attentionForums = null;
        updateGroups();
        setLoadState(loadDataStateView.getLoadDataState());
        if (event.account.isLoggedIn())
            ForumApi.getAttentionList(0);
    }

    public void onEventMainThread(final ForumIndexEvent event) {
        // The refresh spinner is stopped on success and on failure alike.
        refreshLayout.setRefreshing(false);
        int loadState = loadDataStateView.getLoadDataState();
        if (event.isSuccess()) {
            forums = event.response.Variables.forums;
            updateGroups();
            // A null or empty index gives state 3, and any forum at all gives state 2.
            if (forums == null || forums.size() <= 0)
                loadState = 3;
            else
                loadState = 2;
        } else if (loadState == 1) {
            // A failure changes the state only from 1 to 4, so a failed refresh keeps the list
            // that is already shown.
            loadState = 4;
        }
        setLoadState(loadState);
    }

    public void onEventMainThread(final ForumListEvent event) {
        // Only replies to requests for uid 0 are handled, which matches every getAttentionList
        // call here; a failed reply keeps the previous follows.
        if (event.request.uid == 0) {
            if (!event.isSuccess())
                return;
            attentionForums = event.response.Variables.forumlist;
            updateGroups();
            // The current state is applied again so the views stay in step after the rebuild.
            setLoadState(loadDataStateView.getLoadDataState());
        }
    }

    private void updateGroups() {
        HashSet<Integer> attendedForumIds = new HashSet<>();
        // The HashSet collapses duplicate fids and gives constant-time lookups for the attended
        // flag.
        if (attentionForums != null)
            for (GetAttentionListVar.AttentionForum forum : attentionForums)
                attendedForumIds.add(forum.fid);
        // With no index yet, it returns before touching groups, so the adapter keeps whatever rows
        // it has.
        if (forums == null)
            return;
        ArrayList<SquareAdapter.Group> newGroups = new ArrayList<>();
        HashMap<Integer, ArrayList<SquareHorizontalGridView.Item>> newGroupItems = new HashMap<>();
        for (ForumIndexVar.Forum forum : forums) {
            if ("group".equals(forum.type)) {
                SquareAdapter.Group group = new SquareAdapter.Group();
                group.name = forum.name;
                group.items = new ArrayList<>();
                newGroups.add(group);
                newGroupItems.put(forum.fid, group.items);
            } else {
                // A forum joins the group whose fid equals its fup, and only if that group
                // appeared earlier in the index. Example: group fid 1 followed by a forum with fup
                // 1 is added; a forum with fup 7 and no earlier group 7 is skipped.
                ArrayList<SquareHorizontalGridView.Item> groupItems = newGroupItems.get(forum.fup);
                if (groupItems == null)
                    continue;
                SquareHorizontalGridView.Item item = new SquareHorizontalGridView.Item();
                item.id = forum.fid;
                item.icon = forum.icon;
                item.name = forum.name;
                item.attended = attendedForumIds.contains(forum.fid);
                groupItems.add(item);
            }
        }
        // Walking backwards lets remove(i) drop empty groups without shifting indices that have
        // not been checked yet.
        for (int i = newGroups.size() - 1; i >= 0; i--)
            if (newGroups.get(i).items.size() == 0)
                newGroups.remove(i);
        groups.clear();
        groups.addAll(newGroups);
        adapter.notifyDataSetChanged();
    }

    private void setLoadState(int loadState) {
        switch (loadState) {
            case 2:
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            // Every value other than 2, including 1, 3 and 4, hides the list and leaves only the
            // state view.
            default:
                refreshLayout.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.setState(loadState);
    }
}
