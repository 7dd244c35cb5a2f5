/*
 * Shows up to eight recommended forums at fixed spots in a frame, lets the user mark some, and
 * follows the marked ones in one request. onViewCreated registers on the EventBus and asks
 * ForumApi for the list. The reply arrives as a RecommendForumListEvent on the main thread, which
 * either rebuilds the item views or re-animates the existing ones with new data. The marked forum
 * ids live in selectedFids, filled by toggleSelection callbacks from the item views and sent by
 * the follow button. The AttentionResultEvent then clears them and switches MainActivity to forum
 * mode.
 */
package com.duowan.bbs.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.event.AttentionResultEvent;
import com.duowan.bbs.event.RecommendForumListEvent;
import com.duowan.bbs.login.UserChangedEvent;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.RecommendForumItemView;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class RecommendForumFragment extends BaseFragment implements View.OnClickListener, RecommendForumItemView.OnSelectChangedListener {

    /**
     * Marked forum ids, in the order they were toggled on; that order is kept when they are copied
     * into the array for addAttention. Binding consults this list, so a forum that reappears keeps
     * its marked look.
     */
    private ArrayList<Integer> selectedFids = new ArrayList<Integer>();

    private FrameLayout forumContainer;

    /**
     * Set in onCreateView and needed before any addForumView call, since every margin, width and
     * the container height multiply by it.
     */
    private float density;
    /**
     * Created and shown only by the follow button; dismissed when the AttentionResultEvent
     * arrives.
     */
    private ProgressDialogFragment progressDialog;
    private View dataView;
    private LoadDataStateView loadDataStateView;

    public static RecommendForumFragment newInstance() {
        RecommendForumFragment fragment = new RecommendForumFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Resources resources = getActivity().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;
        View layout = inflater.inflate(R.layout.fragment_recommend_forum, container, false);

        forumContainer = (FrameLayout) layout.findViewById(R.id.fl_forums);

        layout.findViewById(R.id.btn_recommend).setOnClickListener(this);
        layout.findViewById(R.id.btn_follow).setOnClickListener(this);

        dataView = layout.findViewById(R.id.data_view);
        loadDataStateView = (LoadDataStateView) layout.findViewById(R.id.load_data_state_view);

        // A retry goes through the same request, so its reply is handled by the same event method.
        loadDataStateView.setOnRetryListener(new LoadDataStateView.RetryListener() {
            @Override
            public void onRetry() {
                loadRecommendForums();
            }
        });

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before the first request lets the reply event reach this fragment;
        // onDestroyView unregisters to match.
        EventBus.getDefault().register(this);

        // State 1 keeps the data view hidden until the list arrives.
        updateLoadState(1);
        loadRecommendForums();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns nothing; the list is handled in onEventMainThread(RecommendForumListEvent).
     */
    private void loadRecommendForums() {
        ForumApi.getRecommendForumList();
    }

    /**
     * Places one item in one of eight fixed slots picked by index, with left, center or right
     * gravity and hand-set margins. For example, at density 3 the scale caps at 1, so slot 0 gets
     * a left margin of 1*40*3 = 120px and a width of 240px. At density 1.5 the scale is 0.75, so
     * the same margin is 0.75*40*1.5 = 45px. Any index above 7 keeps zero margins, zero width and
     * left gravity.
     */
    private void addForumView(int index, GetRecommendForumListVar.RecommendForum recommendForum) {
        RecommendForumItemView forumItem = new RecommendForumItemView(getActivity());
        forumItem.setOnSelectChangedListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int leftMargin = 0;
        int topMargin = 0;
        int rightMargin = 0;
        int gravity = Gravity.LEFT;
        int width = 0;
        // layout scale, capped at 1 for high density screens
        float scale = density / 2 > 1 ? 1 : density / 2;
        if (index == 0) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (scale * 40 * density);
            topMargin = (int) (scale * 30 * density);
            rightMargin = 0;
            width = (int) (scale * 80 * density);
        } else if (index == 1) {
            gravity = Gravity.CENTER_HORIZONTAL;
            leftMargin = 0;
            topMargin = (int) (scale * 80 * density);
            rightMargin = 0;
            width = (int) (scale * 50 * density);
        } else if (index == 2) {
            gravity = Gravity.RIGHT;
            leftMargin = 0;
            topMargin = (int) (scale * 34 * density);
            rightMargin = (int) (scale * 40 * density);
            width = (int) (scale * 70 * density);
        } else if (index == 3) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (scale * 60 * density);
            topMargin = (int) (scale * 160 * density);
            rightMargin = 0;
            width = (int) (scale * 50 * density);
        } else if (index == 4) {
            gravity = Gravity.CENTER_HORIZONTAL;
            leftMargin = 0;
            topMargin = (int) (scale * 194 * density);
            rightMargin = 0;
            width = (int) (scale * 60 * density);
        } else if (index == 5) {
            gravity = Gravity.RIGHT;
            leftMargin = 0;
            topMargin = (int) (scale * 194 * density);
            rightMargin = (int) (scale * 30 * density);
            width = (int) (scale * 80 * density);
        } else if (index == 6) {
            gravity = Gravity.LEFT;
            leftMargin = (int) (scale * 64 * density);
            topMargin = (int) (scale * 270 * density);
            rightMargin = 0;
            width = (int) (scale * 80 * density);
        } else if (index == 7) {
            gravity = Gravity.RIGHT;
            leftMargin = 0;
            topMargin = (int) (scale * 318 * density);
            rightMargin = (int) (scale * 100 * density);
            width = (int) (scale * 50 * density);
        }

        params.gravity = gravity;

        params.setMargins(leftMargin, topMargin, rightMargin, 0);
        forumItem.setSize(width);
        // The item starts unselectable; the animation turns selection on only when it binds the
        // forum data.
        forumItem.setSelectable(false);

        forumContainer.addView(forumItem, params);
        // Views rebuilt after a refresh still show forums that were already marked, because
        // selectedFids is not cleared on reload.
        boolean isSelected = selectedFids == null ? false : selectedFids.contains(recommendForum.fid);
        animateForumItem(index, forumItem, recommendForum, isSelected, true);
    }

    /**
     * Empties the ids and unmarks every child. Each child is cast, so the container must hold only
     * RecommendForumItemView instances.
     */
    private void clearSelection() {
        selectedFids.clear();
        int childCount = forumContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((RecommendForumItemView) forumContainer.getChildAt(i)).setSelected(false);
        }
    }

    public void onEventMainThread(RecommendForumListEvent e) {
        if (getActivity() == null)
            return;
        // Starts from the current state, so a failed refresh after data was shown keeps state 2;
        // only state 1 turns into 4 on failure.
        int loadDataState = loadDataStateView.getLoadDataState();
        if (e.isSuccess()) {
            ArrayList<GetRecommendForumListVar.RecommendForum> recommendForumList = e.response.Variables.list;
            if (recommendForumList != null && recommendForumList.size() > 0) {
                // A changed item count rebuilds the views from scratch. An equal count reuses
                // them, and the non-clockwise animation swaps in the new forum while the item is
                // shrunk.
                if (forumContainer.getChildCount() == 0 || forumContainer.getChildCount() != recommendForumList.size()) {
                    forumContainer.removeAllViews();
                    // addForumView has only eight slots, so at most eight forums are shown.
                    int valideCount = Math.min(8, recommendForumList.size());
                    for (int i = 0; i < valideCount; i++) {
                        addForumView(i, recommendForumList.get(i));
                    }
                    float scale = density / 2 > 1 ? 1 : density / 2;
                    // The container height uses the same scale. At density 2 that is 400*2 =
                    // 800px.
                    forumContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (scale * 400 * density)));
                } else {
                    int childCount = forumContainer.getChildCount();
                    for (int i = 0; i < childCount && i < recommendForumList.size(); i++) {
                        GetRecommendForumListVar.RecommendForum recommendForum = recommendForumList.get(i);
                        final RecommendForumItemView forumItem = (RecommendForumItemView) forumContainer.getChildAt(i);
                        boolean isSelected = selectedFids == null ? false : selectedFids.contains(recommendForum.fid);
                        animateForumItem(i, forumItem, recommendForumList.get(i), isSelected, false);
                    }
                }
                // State 2 shows the data view; an empty or null list gives state 3 instead.
                loadDataState = 2;
            } else {
                loadDataState = 3;
            }
        } else {
            if (loadDataState == 1)
                loadDataState = 4;
        }
        updateLoadState(loadDataState);

    }

    /**
     * Dismisses the progress dialog on any result. On failure it prefers the server's message,
     * checked level by level for null, and falls back to a generic string.
     */
    public void onEventMainThread(AttentionResultEvent e) {
        if (getActivity() == null)
            return;
        if (progressDialog != null)
            progressDialog.dismiss();
        if (e.isSuccess()) {
            // Selections are cleared before leaving, so the ids are not sent twice.
            clearSelection();
            ((MainActivity) getActivity()).setForumMode(true);
        } else {
            if (e.response != null && e.response.Message != null && e.response.Message.messagestr != null)
                ToastUtil.makeText(getActivity(), e.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            else
                ToastUtil.makeText(getActivity(), R.string.attention_failed, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any user change switches the host to forum mode; the cast requires the host to be a
     * MainActivity.
     */
    public void onEventMainThread(UserChangedEvent e) {
        ((MainActivity) getActivity()).setForumMode(true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_recommend) {
            loadRecommendForums();
            MobclickAgent.onEvent(getContext(), "选择你喜欢的游戏_换一批");
        } else if (viewId == R.id.btn_follow) {
            // Follow does nothing with no forum marked; otherwise the dialog stays up until the
            // AttentionResultEvent arrives.
            if (selectedFids != null && selectedFids.size() > 0) {
                progressDialog = ProgressDialogFragment.newInstance();
                progressDialog.show(getActivity());
                // Unboxes the selected fids into the int[] that addAttention takes.
                int[] fids = new int[selectedFids.size()];
                for (int i = 0; i < selectedFids.size(); i++) {
                    fids[i] = selectedFids.get(i);
                }
                ForumApi.addAttention(fids);
                MobclickAgent.onEvent(getContext(), "选择你喜欢的游戏_加关注");
            }
        }
    }

    /**
     * Removes by position through indexOf because remove(fid) with an int would treat fid as an
     * index. A fid that is not present is added, so two calls with the same fid restore the old
     * state.
     */
    @Override
    public void toggleSelection(int fid) {
        if (selectedFids == null)
            selectedFids = new ArrayList<Integer>();
        if (selectedFids.contains(fid))
            selectedFids.remove(selectedFids.indexOf(fid));
        else
            selectedFids.add(fid);
    }

    /**
     * With clockwise true, the item grows from 0 past 1.2 to 1 over 800ms. Otherwise it shrinks to
     * 0 and grows back over 1000ms. Items start 20ms apart, so item 7 begins 140ms after item 0.
     * Below API 11 the item is bound without animation.
     */
    private void animateForumItem(int index, final RecommendForumItemView forumItem, final GetRecommendForumListVar.RecommendForum recommendForum, final boolean isSelected, boolean clockwise) {
        if (Build.VERSION.SDK_INT >= 11) {
            ObjectAnimator animatorScaleX, animatorScaleY, animatorAlpha, animatorRotation;
            if (clockwise) {
                // The clockwise scale starts at 0, so the first frame already meets the binding
                // test and binds at once.
                animatorScaleX = ObjectAnimator.ofFloat(forumItem, "scaleX", 0.0f, 1.2f, 1f);
                animatorScaleY = ObjectAnimator.ofFloat(forumItem, "scaleY", 0.0f, 1.2f, 1f);
                animatorAlpha = ObjectAnimator.ofFloat(forumItem, "alpha", 0.0f, 1f, 1f);
                animatorRotation = ObjectAnimator.ofFloat(forumItem, "rotation", -30f, 0.0f, 0.0f);
            } else {
                animatorScaleX = ObjectAnimator.ofFloat(forumItem, "scaleX", 1f, 0.0f, 1.2f, 1f);
                animatorScaleY = ObjectAnimator.ofFloat(forumItem, "scaleY", 1f, 0.0f, 1.2f, 1f);
                animatorAlpha = ObjectAnimator.ofFloat(forumItem, "alpha", 1f, 0.0f, 1.0f, 1f);
                animatorRotation = ObjectAnimator.ofFloat(forumItem, "rotation", 0.0f, -30f, 0.0f, 0.0f);
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(clockwise ? 800 : 1000);
            animatorSet.setStartDelay(index * 20);
            animatorSet.playTogether(animatorScaleX, animatorScaleY, animatorAlpha, animatorRotation);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            // Only scaleX carries the listener, since scaleY runs the same values at the same
            // time.
            animatorScaleX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    // bind the forum while the item is shrunk to almost nothing
                    // A frame may skip the shrunk range; the last frame binds it then.
                    if (value <= 0.05 || animation.getAnimatedFraction() >= 1f) {
                        forumItem.setSelectable(true);
                        forumItem.setData(recommendForum, isSelected);
                        // Removing the listener makes setData run once per animation.
                        animation.removeAllUpdateListeners();
                    }
                }
            });
            animatorSet.start();
        } else {
            forumItem.setSelectable(true);
            forumItem.setData(recommendForum, isSelected);
        }
    }

    /**
     * Only state 2 shows the data view; every state, including unknown ones, is also passed on to
     * the state view.
     */
    private void updateLoadState(int state) {
        switch (state) {
            case 2:
                dataView.setVisibility(View.VISIBLE);
                break;
            default:
                dataView.setVisibility(View.GONE);
                break;
        }
        loadDataStateView.setState(state);
    }
}
